package com.dorrenix.smartbunny2.chess.engine;

public class Piece {

    /**
     * The type of a piece code, the same for both colours: -5 and 5 both give 5, the queen.
     */
    public static int PType(int piece) {
        return (piece < 0) ? -piece : piece;
    }
}
