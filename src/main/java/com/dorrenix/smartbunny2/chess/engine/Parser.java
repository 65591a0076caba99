package com.dorrenix.smartbunny2.chess.engine;

public class Parser {

    /**
     * Reads a move as the canvas sends it, "E2E4" or "E7E8Q" (either case; a promotion with no
     * letter takes a queen), and plays it when it is legal for the side to move. Returns
     * STATE_CHKDRW when it was played, STATE_NOP otherwise.
     */
    public static int ParseInput(String s) {
        if (s == null || s.length() < 4) return ChessEngine.STATE_NOP;
        s = s.toUpperCase();
        for (int i = 0; i < 4; i += 2) {
            if (s.charAt(i) < 'A' || s.charAt(i) > 'H' || s.charAt(i + 1) < '1' || s.charAt(i + 1) > '8') {
                return ChessEngine.STATE_NOP;
            }
        }
        int from = ChessUtil.GetSquare(s.charAt(0), s.charAt(1));
        int to = ChessUtil.GetSquare(s.charAt(2), s.charAt(3));
        int promo = (s.length() > 4) ? ChessUtil.CharToPiece(s.charAt(4)) : 5;

        Board b = ChessEngine.Current_Board;
        int[] list = new int[256];
        Undo u = new Undo();
        int n = Moves.GenerateMoves(b, b.side, list, 0);
        for (int i = 0; i < n; i++) {
            int mv = list[i];
            if (Moves.MFrom(mv) == from && Moves.MTo(mv) == to
                    && (Moves.IsPromote(mv) == 0 || Moves.IsPromote(mv) == promo) && Moves.IsLegal(b, mv, u)) {
                ChessEngine.DoMove(mv);
                return ChessEngine.STATE_CHKDRW;
            }
        }
        return ChessEngine.STATE_NOP;
    }
}
