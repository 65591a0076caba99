/*
 * Checks the move rules through ChessEngine.PerformAction as a player would use it: which moves
 * are taken or refused, what castling, en passant and promotion do to the board and its bitboards,
 * check and mate results, move counts from the start position, and exact restoration by undo and
 * redo. start re-creates the engine before each test and whenever a test needs a fresh game. setup
 * builds arbitrary positions by writing the Board's public fields, and assertSame compares two
 * boards field by field.
 */
package com.dorrenix.smartbunny2.chess.engine;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {

    /**
     * Clears f1 and g1 for white's short castle, while black makes the matching moves.
     */
    static final String CASTLE_PREFIX = "E2E4 E7E5 G1F3 G8F6 F1C4 F8C5";

    @Before
    public void start() {
        ChessEngine.InitEngine(2, 2, 0f, 5);
    }

    static Board board() {
        return ChessEngine.Current_Board;
    }

    static int move(String mv) {
        return ChessEngine.PerformAction(ChessEngine.ACTION_HUMAN_MOVE, mv);
    }

    static void play(String moves) {
        for (String mv : moves.split(" ")) {
            // The failure message names the move that was refused.
            assertNotEquals(mv, ChessEngine.RESULT_ILLEGAL_MOVE, move(mv));
        }
    }

    static int sq(String name) {
        return ChessUtil.GetSquare(name.charAt(0), name.charAt(1));
    }

    /** Sets up a position from the piece part of a FEN and the side to move, no castling. */
    static Board setup(String fen, int side) throws Exception {
        Board b = board();
        // ResetBoard alone would leave the start position, so every piece array, bitboard and
        // material total is cleared afterwards.
        b.ResetBoard();
        Arrays.fill(b.pieces, 0);
        String[] sets = {"Pawns", "Rooks", "Knights", "Bishops", "Queens"};
        for (String set : sets) {
            // Fields are reached by name, such as "WhiteRooks", so sets[t - 1] below picks the
            // bitboard for piece type t.
            Board.class.getField("White" + set).setLong(b, 0);
            Board.class.getField("Black" + set).setLong(b, 0);
        }
        b.WhitePieces = b.BlackPieces = 0;
        b.WPts = b.BPts = 0;
        int s = 0;
        // Squares are counted from a8 as 0, left to right and down the ranks. In "4k3", the four
        // empty squares move s to 4, and the king lands on e8.
        for (char c : fen.replace("/", "").toCharArray()) {
            if (Character.isDigit(c)) {
                s += c - '0';
                continue;
            }
            int p = ChessUtil.CharToPiece(c), t = Piece.PType(p);
            b.pieces[s] = p;
            String color = p > 0 ? "White" : "Black";
            // Type 6, the king, keeps a square number, not a bitboard.
            if (t == 6) Board.class.getField(color + "King").setInt(b, s);
            else Board.class.getField(color + sets[t - 1]).setLong(b, Board.class.getField(color + sets[t - 1]).getLong(b) | 1L << s);
            // Material is added for every piece, the king included.
            if (p > 0) { b.WhitePieces |= 1L << s; b.WPts += BoardMapping.Points[t]; }
            else { b.BlackPieces |= 1L << s; b.BPts += BoardMapping.Points[t]; }
            s++;
        }
        b.All = b.WhitePieces | b.BlackPieces;
        // The rotated boards are derived from the final occupancy so that sliding moves see the
        // new position.
        b.R90 = BitboardUtil.RotateBoard_R90(b.All);
        b.R45 = BitboardUtil.RotateBoard_R45(b.All);
        b.L45 = BitboardUtil.RotateBoard_L45(b.All);
        // No castling rights are granted, whatever the pieces' squares.
        b.castle = 0;
        b.side = side;
        return b;
    }

    static void assertSame(Board expected, Board actual) throws Exception {
        for (Field f : Board.class.getFields()) {
            Object e = f.get(expected), a = f.get(actual);
            // int arrays are compared element by element. Other non-static fields are compared
            // with equals, and static fields that are not arrays are skipped.
            if (e instanceof int[]) assertArrayEquals(f.getName(), (int[]) e, (int[]) a);
            else if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) assertEquals(f.getName(), e, a);
        }
    }

    static void assertRotatedBoardsAgree(Board b) {
        // Moves update the rotated boards step by step, so after any move they must still equal a
        // fresh rotation of All.
        assertEquals(BitboardUtil.RotateBoard_R90(b.All), b.R90);
        assertEquals(BitboardUtil.RotateBoard_R45(b.All), b.R45);
        assertEquals(BitboardUtil.RotateBoard_L45(b.All), b.L45);
    }

    @Test
    public void countsLegalMovesFromTheStart() {
        // Counts legal move sequences to depth 1, 2 and 3 from the start: 20, 400 and 8902.
        assertEquals(20, Moves.CountMoves(board(), 1, 1));
        assertEquals(400, Moves.CountMoves(board(), 2, 1));
        assertEquals(8902, Moves.CountMoves(board(), 3, 1));
    }

    @Test
    public void takesLegalMovesInEitherCaseAndNothingElse() throws Exception {
        assertEquals(ChessEngine.RESULT_NORMAL, move("e2e4"));
        assertEquals(ChessEngine.RESULT_NORMAL, move("E7E5"));
        assertEquals(1, board().pieces[sq("E4")]);
        // After e4 e5, it is white to move. In order, these are: a pawn moving three, a blocked
        // queen, a wrong knight jump, a black pawn, a king moving two, off-board squares, a move
        // too short, and a blocked pawn.
        for (String bad : new String[] {"D2D5", "D1D3", "G1G3", "D7D5", "E1E3", "Z9A1", "E2", "E4E5"}) {
            Board before = new Board(board());
            assertEquals(bad, ChessEngine.RESULT_ILLEGAL_MOVE, move(bad));
            // A refused move must leave every board field unchanged and the move count at 2.
            assertSame(before, board());
            assertEquals(2, ChessEngine.mvno);
        }
    }

    @Test
    public void ownKingMayNotBeLeftInCheck() {
        play("D2D4 E7E5 B1D2 F8B4");
        // The knight on d2 is pinned to the king on e1 by the bishop on b4.
        assertEquals(ChessEngine.RESULT_ILLEGAL_MOVE, move("D2F3"));
        start();
        play("E2E4 F7F6 D1H5");
        // Black is in check from h5, and a7a6 does not answer it.
        assertEquals(ChessEngine.RESULT_ILLEGAL_MOVE, move("A7A6"));
    }

    @Test
    public void castlingMovesTheRookAndKeepsItsRules() {
        play(CASTLE_PREFIX + " E1G1");
        Board b = board();
        assertEquals(6, b.pieces[Board.G1]);
        assertEquals(2, b.pieces[Board.F1]);
        assertEquals(0, b.pieces[Board.H1]);
        // Only the rooks' bitboard is checked: a1 keeps its rook, and the h1 rook is now on f1.
        assertEquals(BoardMapping.Mask[Board.A1] | BoardMapping.Mask[Board.F1], b.WhiteRooks);
        assertEquals(12, b.castle);
        assertRotatedBoardsAgree(b);

        String[] refused = {
            CASTLE_PREFIX + " D2D4 C5B4", // out of check
            "E2E4 B7B6 G1F3 C8A6 G2G3 B8C6 F1H3 G8F6", // through check: a6 sees f1
            "E2E4 E7E5 G1H3 G8F6 F1C4 F8C5 F2F4 D7D6", // into check: c5 sees g1
            CASTLE_PREFIX + " E1E2 D7D6 E2E1 B8C6", // the king has moved
            CASTLE_PREFIX + " H1G1 D7D6 G1H1 B8C6", // the rook has moved
        };
        for (String moves : refused) {
            // Each refused line starts from a fresh game.
            start();
            play(moves);
            assertEquals(moves, ChessEngine.RESULT_ILLEGAL_MOVE, move("E1G1"));
        }
    }

    @Test
    public void enPassantTakesThePassedPawnOnlyAtOnce() {
        play("E2E4 A7A6 E4E5 D7D5 E5D6");
        // En passant empties d5, the square of the pawn taken, not d6, the square the capturing
        // pawn moves to.
        assertEquals(0, board().pieces[sq("D5")]);
        assertEquals(1, board().pieces[sq("D6")]);
        assertEquals(0, board().BlackPawns & BoardMapping.Mask[sq("D5")]);
        assertRotatedBoardsAgree(board());
        start();
        // One pair of moves in between makes the capture illegal.
        play("E2E4 A7A6 E4E5 D7D5 A2A3 H7H6");
        assertEquals(ChessEngine.RESULT_ILLEGAL_MOVE, move("E5D6"));
    }

    @Test
    public void promotionMakesTheChosenPieceOrAQueen() {
        // The lowercase n makes a knight.
        play("H2H4 G7G5 H4G5 F7F6 G5F6 A7A6 F6E7 A6A5 e7d8n");
        Board b = board();
        assertEquals(3, b.pieces[Board.D8]);
        assertEquals(BoardMapping.Mask[Board.D8], b.WhiteKnights & BoardMapping.Mask[Board.D8]);
        assertEquals(0, b.WhitePawns & BoardMapping.Mask[Board.D8]);
        assertRotatedBoardsAgree(b);
        // Takes back only the promotion, leaving the pawn on e7 with white to move.
        ChessEngine.PerformAction(ChessEngine.ACTION_UNDO, null);
        // With no letter, the promotion makes a queen, 5, which gives check.
        assertEquals(ChessEngine.RESULT_CHECK, move("E7F8"));
        assertEquals(5, b.pieces[Board.F8]);
        assertEquals(BoardMapping.Mask[Board.F8], b.WhiteQueens & BoardMapping.Mask[Board.F8]);
    }

    @Test
    public void tellsCheckCheckmateAndStalemate() {
        play("E2E4 F7F6");
        assertEquals(ChessEngine.RESULT_CHECK, move("D1H5"));
        start();
        play("F2F3 E7E5 G2G4");
        assertEquals(ChessEngine.RESULT_CHECKMATE, move("D8H4"));
        start();
        play("E2E3 A7A5 D1H5 A8A6 H5A5 H7H5 H2H4 A6H6 A5C7 F7F6 C7D7 E8F7 D7B7 D8D3 B7B8 D3H7 B8C8 F7G6");
        assertEquals(ChessEngine.RESULT_STALEMATE, move("C8E6"));
    }

    @Test
    public void undoAndRedoGiveBackExactlyTheBoard() throws Exception {
        String[] games = {"E2E4 A7A6 E4E5 D7D5 E5D6 C7D6 G1F3 B8C6 F1C4 C8G4 E1G1",
            "H2H4 G7G5 H4G5 F7F6 G5F6 A7A6 F6E7 A6A5 E7D8Q E8D8"};
        for (String game : games) {
            start();
            String[] moves = game.split(" ");
            // Holds one copy of the board before the first move and one after each move, so undo
            // can be checked against seen[i] and redo against seen[i + 1].
            Board[] seen = new Board[moves.length + 1];
            seen[0] = new Board(board());
            for (int i = 0; i < moves.length; i++) {
                play(moves[i]);
                seen[i + 1] = new Board(board());
            }
            for (int i = moves.length - 1; i >= 0; i--) {
                ChessEngine.PerformAction(ChessEngine.ACTION_UNDO, null);
                assertSame(seen[i], board());
            }
            for (int i = 1; i <= moves.length; i++) {
                ChessEngine.PerformAction(ChessEngine.ACTION_REDO, null);
                assertSame(seen[i], board());
            }
        }
        // What the last two moves took: the black queen, then the promoted white one.
        assertEquals(-5, ChessEngine.UndoHistory[8].capt);
        assertEquals(5, ChessEngine.UndoHistory[9].capt);
    }

    @Test
    public void checksSeeDirectAndDiscoveredChecksAndMates() throws Exception {
        play("F2F3 E7E5 G2G4 D8H4");
        Board b = board();
        int last = ChessEngine.MoveHistory[ChessEngine.mvno - 1];
        // In both cases, the result matches the type code of the checking piece: 5 for the mating
        // queen, 2 for the rook that is uncovered below.
        assertEquals(5, Checks.GivesCheck(b, last));
        assertEquals(5, Checks.InCheck(b, ChessEngine.SIDE_WHITE));
        assertTrue(Checks.InCM(b, 5));
        start();
        play("E2E4 F7F6 D1H5");
        assertFalse(Checks.InCM(board(), 5));
        // The bishop leaves the e-file and uncovers the rook.
        setup("4k3/8/8/8/4B3/8/8/4RK2", ChessEngine.SIDE_WHITE);
        assertEquals(ChessEngine.RESULT_CHECK, move("E4B7"));
        assertEquals(2, Checks.GivesCheck(board(), ChessEngine.MoveHistory[0]));
    }

    @Test
    public void blockingMovesFitWhereOneSideHasManyPieces() throws Exception {
        ChessEngine.UninitEngine();
        ChessEngine.InitEngine(1, 1, 0f, 1);
        // White has king, knight, rook and two pawns. Black has seven queens and no castling
        // rights.
        setup("7k/q5pp/3q4/q6q/4qq2/1q6/PP6/KNR5", ChessEngine.SIDE_WHITE);
        String mv = CompTest.answer();
        // The engine's move is taken back and must then be accepted from the human side.
        ChessEngine.PerformAction(ChessEngine.ACTION_UNDO, null);
        assertNotEquals(ChessEngine.RESULT_ILLEGAL_MOVE, move(mv));
    }

    @Test
    public void attacksReadPawnsTheWayChecksDo() throws Exception {
        // A knight takes a pawn that a pawn defends: it wins 100 and loses 300.
        Board b = setup("4k3/8/3p4/4p3/8/5N2/8/4K3", ChessEngine.SIDE_WHITE);
        assertEquals(-200, Attacks.SEE(b, sq("F3"), sq("E5"), 0));
        assertEquals(-1, Attacks.EvaluateOwnership(b, sq("E5")));
        assertEquals(2, Attacks.EvaluateOwnership(b, sq("A4")));
        start();
        Attacks.GenerateAttacks(board());
        // Counts attackers at the start: f3 is attacked by the e2 and g2 pawns and the g1 knight,
        // which makes 3.
        assertEquals(3, board().WAttacks[BoardMapping.ConvertSq[sq("F3")]]);
        // d6 is attacked by the c7 and e7 pawns. The d8 queen and the f8 bishop are blocked.
        assertEquals(2, board().BAttacks[BoardMapping.ConvertSq[sq("D6")]]);
        // No white piece attacks e4 at the start. The e2 pawn only pushes there.
        assertEquals(0, board().WAttacks[BoardMapping.ConvertSq[sq("E4")]]);
    }
}
