/*
 * Small helpers shared by the engine: bitboard bit removal, piece and square parsing from
 * characters, side flipping, min and max, and GetResult, which classifies the game position on
 * ChessEngine.Current_Board.
 */
package com.dorrenix.smartbunny2.chess.engine;

public class ChessUtil {

    /**
     * XOR flips the bit, so sq must already be set in b; otherwise the call adds the square.
     */
    public static long Remove(long b, int sq){
        return b ^ (1L << sq);
    }

    /**
     * Clears the lowest set bit: 0b1100 becomes 0b1000, and 0 stays 0.
     */
    public static long RemoveFirst(long b) {
        return b & (b - 1);
    }

    /**
     * Any character other than the twelve piece letters yields 0, the empty-square code.
     */
    public static int CharToPiece(char c) {
        int piece = 0;

        switch (c) {
            case 'P':
                piece = 1;
                break;
            case 'p':
                piece = -1;
                break;
            case 'K':
                piece = 6;
                break;
            case 'k':
                piece = -6;
                break;
            case 'Q':
                piece = 5;
                break;
            case 'q':
                piece = -5;
                break;
            case 'B':
                piece = 4;
                break;
            case 'b':
                piece = -4;
                break;
            case 'N':
                piece = 3;
                break;
            case 'n':
                piece = -3;
                break;
            case 'R':
                piece = 2;
                break;
            case 'r':
                piece = -2;
                break;
        }
        return piece;
    }
    
    public static int GetSquare(char f, char r) {
        // Takes the file letter in either case and the row from the rank digit: ('e', '2') gives 4
        // + 8 * 6 = 52, which is E2.
        return ((Character.toUpperCase(f) - 'A') + (8 * ('8' - r)));
    }    
    
    public static int Opponent(int x){
        // Swaps SIDE_WHITE (0) and SIDE_BLACK (1).
        return (1 - x);
    }

    /**
     * The state of the side to move: checkmate or stalemate when it has no moves, check when in
     * check, otherwise normal.
     */
    public static int GetResult(){
        int result = ChessEngine.RESULT_NORMAL;
        // Both the check test and the move count use the global Current_Board and its side to
        // move.
        int inCheck = Checks.InCheck(ChessEngine.Current_Board, ChessEngine.Current_Board.side);
        int bc = Moves.CountMoves(ChessEngine.Current_Board, 1, 1);
        if (bc == 0) {
            if (inCheck != 0)
                result = ChessEngine.RESULT_CHECKMATE;
            else
                result = ChessEngine.RESULT_STALEMATE;
        } else if (inCheck != 0) {
            result = ChessEngine.RESULT_CHECK;
        }
        return result;
    }

    public static int Max(int a, int b) {
        return ((a > b) ? a : b);
    }

    public static int Min(int a, int b) {
        return ((a < b) ? a : b);
    }

}
