package com.dorrenix.smartbunny2.chess.engine;

public class BitboardUtil {

    // Index of the lowest set bit; 64 for an empty board.
    public static int FirstPiece(long b) {
        return Long.numberOfTrailingZeros(b);
    }

    public static int Count(long b) {
        return Long.bitCount(b);
    }

    /**
     * Bit of sq in R90: each file is one byte, bit (file * 8 + rank index).
     */
    public static long R90Bit(int sq) {
        return 1L << ((Board.File(sq) << 3) + Board.Rank(sq));
    }

    /**
     * Bit of sq in R45: the a1-h8 diagonals (rank index + file constant) one after another, each
     * ordered by file.
     */
    public static long R45Bit(int sq) {
        int d = Board.Rank(sq) + Board.File(sq);
        return 1L << (BoardMapping.DiagShifts_a1h8[sq] + Board.File(sq) - ((d > 7) ? d - 7 : 0));
    }

    /**
     * Bit of sq in L45: the a8-h1 diagonals (rank index - file constant), each ordered by file.
     */
    public static long L45Bit(int sq) {
        int d = Board.Rank(sq) - Board.File(sq);
        return 1L << (BoardMapping.DiagShifts_a8h1[sq] + Board.File(sq) - ((d < 0) ? -d : 0));
    }

    public static long RotateBoard_R90(long all) {
        long r = 0;
        for (; all != 0; all = ChessUtil.RemoveFirst(all)) r |= R90Bit(FirstPiece(all));
        return r;
    }

    public static long RotateBoard_R45(long all) {
        long r = 0;
        for (; all != 0; all = ChessUtil.RemoveFirst(all)) r |= R45Bit(FirstPiece(all));
        return r;
    }

    public static long RotateBoard_L45(long all) {
        long r = 0;
        for (; all != 0; all = ChessUtil.RemoveFirst(all)) r |= L45Bit(FirstPiece(all));
        return r;
    }
}
