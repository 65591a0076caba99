/*
 * Holds the single engine state as statics: the current Board, the move list, the undo records and
 * the counter mvno that indexes both. InitEngine must run first, because it allocates UndoHistory,
 * which DoMove and PerformAction index, and it prepares the tables Board.ResetBoard reads.
 * PerformAction drives play, undo and redo, then reports the position's status through
 * ChessUtil.GetResult.
 */
package com.dorrenix.smartbunny2.chess.engine;

public class ChessEngine {

    public static Board Current_Board = new Board();
    /**
     * MoveHistory and UndoHistory are parallel arrays: slot i holds move i and the Undo record
     * used to take it back, and -1 marks the end of the recorded moves.
     */
    public static int[] MoveHistory = new int[1000];
    public static Undo[] UndoHistory = null;

    public static int mvno;

    public static boolean output = false;

    public static final int SIDE_WHITE = 0;
    public static final int SIDE_BLACK = 1;
    public static final int SIDE_NEUTRAL = 2;

    public static final int STAGE_OPENING = 0;
    public static final int STAGE_EARLY_MID = 1;
    public static final int STAGE_LATE_MID = 3;
    public static final int STAGE_MIDDLE = 2;
    public static final int STAGE_END_GAME = 4;
    public static final int STAGE_LATE_END = 5;

    public static final int ACTION_HUMAN_MOVE = 0;
    public static final int ACTION_COMP_MOVE = 1;
    public static final int ACTION_UNDO = 2;
    public static final int ACTION_REDO = 3;
    
    public static final int RESULT_ILLEGAL_MOVE = -1;
    public static final int RESULT_NORMAL = 0;
    public static final int RESULT_CHECK = 1;
    public static final int RESULT_STALEMATE = 2;
    public static final int RESULT_CHECKMATE = 3;

    public static final int STATE_QUIT = -1;
    public static final int STATE_NOP = 0;
    public static final int STATE_SEARCH = 1;
    public static final int STATE_AUTO = 3;
    public static final int STATE_CHKDRW = 2;

    /**
     * Records the move at mvno and writes -1 into the next slot to mark the end of the recorded
     * game.
     */
    public static void DoMove(int mt) {
        Moves.DoMove(Current_Board, mt, UndoHistory[mvno]);
        MoveHistory[mvno] = mt;
        MoveHistory[++mvno] = -1;
    }


    public static void InitEngine(int depth, int start_depth, float movetime, int skill) {
        // Undo records are allocated once and reused by later InitEngine calls.
        if (UndoHistory==null){
            UndoHistory = new Undo[1000];
            for(int i=0; i<1000; i++) {
                UndoHistory[i] = new Undo();
            }
        }
        // Must precede ResetBoard, which builds its bitboards from BoardMapping masks.
        BoardMapping.SetupPrecalculatedData();

        Current_Board.ResetBoard();

        Comp.Params = new CompData();
        Comp.Params.Depth = depth;
        Comp.Params.StartDepth = start_depth;
        Comp.Params.MoveTime = movetime;
        Comp.Params.WSkill = skill;
        Comp.Params.BSkill = skill;
        Comp.Params.OTime = 30000;
        Comp.Params.Time = Comp.Params.OTime;
        Comp.Params.Mps = 0;
        Comp.Params.Inc = 0;
        Comp.Params.HashSize = 9;
        Comp.Params.Resign = false;
    }

    /**
     * Returns RESULT_ILLEGAL_MOVE only when Parser.ParseInput gives a human move anything other
     * than STATE_CHKDRW. Every other action is followed by GetResult on the current board.
     */
    public static int PerformAction(int action, String s){
        int r;
        switch (action){
            case ACTION_HUMAN_MOVE:
                r = Parser.ParseInput(s);
                break;
            case ACTION_UNDO:
                // Undo steps mvno back first, so it indexes the last move played and its Undo
                // record. The entry stays in MoveHistory, which is what redo replays.
                mvno--;
                Moves.UndoMove(Current_Board, MoveHistory[mvno], UndoHistory[mvno]);
                r = STATE_CHKDRW;
                break;
            case ACTION_REDO:
                // Redo replays the entry at mvno that an undo left in place, then advances the
                // counter.
                Moves.DoMove(Current_Board, MoveHistory[mvno], UndoHistory[mvno]);
                mvno++;
                // falls through
            default:
                r = STATE_CHKDRW;
                break;
            case ACTION_COMP_MOVE:
                Comp.CompMove();
                r = STATE_CHKDRW;
                break;
        }
        return (r == STATE_CHKDRW) ? ChessUtil.GetResult() : RESULT_ILLEGAL_MOVE;
    }

    public static void UninitEngine() {
        CompUtil.ResetHash();
    }
}
