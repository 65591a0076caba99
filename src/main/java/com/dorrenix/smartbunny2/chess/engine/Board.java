/*
 * Holds one chess position in two forms kept side by side: a 64-entry piece array indexed from a8
 * (0) to h1 (63), and 64-bit bitboards for each piece kind and colour plus three rotated copies of
 * the full occupancy. The square, rank and file constants define that indexing, so rank index 0 is
 * the eighth rank and file index 0 is the a-file. ResetBoard loads the starting position into both
 * forms. It also clears the move counter and history held as statics in ChessEngine, so resetting
 * any Board touches that shared game record. The copy constructor gives a separate snapshot with
 * its own arrays.
 */
package com.dorrenix.smartbunny2.chess.engine;

import com.dorrenix.minifc.miniawt.Application;

public class Board {

    /**
     * Piece codes are positive for White and negative for Black, with magnitude 1 pawn, 2 rook, 3
     * knight, 4 bishop, 5 queen, 6 king, and 0 for empty, as PrintBoard and ResetBoard use them;
     * every entry must agree with the bitboards below.
     */
    public int[] pieces = new int[64];
    public int[] WAttacks = new int[144];
    public int[] BAttacks = new int[144];

    /**
     * Occupancy of both colours. R90, R45 and L45 are rotated forms of it built by BitboardUtil,
     * and Checks reads file and diagonal occupancy from them, so all three must be rebuilt
     * whenever All changes.
     */
    public long All;
    public long R90;
    public long R45;
    public long L45;

    public long BlackPieces;
    public long WhitePieces;

    public long BlackPawns;
    public long WhitePawns;

    public long BlackRooks;
    public long WhiteRooks;

    public long BlackKnights;
    public long WhiteKnights;

    public long BlackBishops;
    public long WhiteBishops;

    public long BlackQueens;
    public long WhiteQueens;

    /**
     * Kings are kept as square indexes rather than bitboards; Checks turns them into a bit with
     * BoardMapping.Mask when it needs one.
     */
    public int WhiteKing;
    public int BlackKing;

    public int ep;
    public int castle;
    /**
     * Side to move, ChessEngine.SIDE_WHITE (0) or SIDE_BLACK (1); ChessUtil.Opponent flips it as 1
     * - side.
     */
    public int side;
    public int BPts;
    public int WPts;
    public int Gamestage;
    public long Key;

    public int wmaj;
    public int bmaj;
    public int wmin;
    public int bmin;

    /**
     * Squares count row by row from the top-left corner: a8 is 0, h8 is 7 and a1 is 56, so one
     * rank toward Black subtracts 8.
     */
    public static final int A1 = 56;
    public static final int B1 = 57;
    public static final int C1 = 58;
    public static final int D1 = 59;
    public static final int E1 = 60;
    public static final int F1 = 61;
    public static final int G1 = 62;
    public static final int H1 = 63;
    public static final int A2 = 48;
    public static final int B2 = 49;
    public static final int C2 = 50;
    public static final int D2 = 51;
    public static final int E2 = 52;
    public static final int F2 = 53;
    public static final int G2 = 54;
    public static final int H2 = 55;
    public static final int A3 = 40;
    public static final int B3 = 41;
    public static final int C3 = 42;
    public static final int D3 = 43;
    public static final int E3 = 44;
    public static final int F3 = 45;
    public static final int G3 = 46;
    public static final int H3 = 47;
    public static final int A4 = 32;
    public static final int B4 = 33;
    public static final int C4 = 34;
    public static final int D4 = 35;
    public static final int E4 = 36;
    public static final int F4 = 37;
    public static final int G4 = 38;
    public static final int H4 = 39;
    public static final int A5 = 24;
    public static final int B5 = 25;
    public static final int C5 = 26;
    public static final int D5 = 27;
    public static final int E5 = 28;
    public static final int F5 = 29;
    public static final int G5 = 30;
    public static final int H5 = 31;
    public static final int A6 = 16;
    public static final int B6 = 17;
    public static final int C6 = 18;
    public static final int D6 = 19;
    public static final int E6 = 20;
    public static final int F6 = 21;
    public static final int G6 = 22;
    public static final int H6 = 23;
    public static final int A7 = 8;
    public static final int B7 = 9;
    public static final int C7 = 10;
    public static final int D7 = 11;
    public static final int E7 = 12;
    public static final int F7 = 13;
    public static final int G7 = 14;
    public static final int H7 = 15;
    public static final int A8 = 0;
    public static final int B8 = 1;
    public static final int C8 = 2;
    public static final int D8 = 3;
    public static final int E8 = 4;
    public static final int F8 = 5;
    public static final int G8 = 6;
    public static final int H8 = 7;

    /**
     * Rank constants are row indexes in the same top-down order, so RANK_1 is 7; Rank(E1) gives 60
     * >>> 3 = 7.
     */
    public static final int RANK_1 = 7;
    public static final int RANK_2 = 6;
    public static final int RANK_3 = 5;
    public static final int RANK_4 = 4;
    public static final int RANK_5 = 3;
    public static final int RANK_6 = 2;
    public static final int RANK_7 = 1;
    public static final int RANK_8 = 0;

    public static final int FILE_A = 0;
    public static final int FILE_B = 1;
    public static final int FILE_C = 2;
    public static final int FILE_D = 3;
    public static final int FILE_E = 4;
    public static final int FILE_F = 5;
    public static final int FILE_G = 6;
    public static final int FILE_H = 7;

    /**
     * Leaves every bitboard zero and every square empty, so ResetBoard or a full field setup must
     * run before the board is used.
     */
    public Board(){

    }

    /**
     * Copies every field. The three arrays are copied element by element into this instance's own
     * arrays, so later moves on either board leave the other unchanged.
     */
    public Board(Board b) {

        this.All = b.All;
        this.R90 = b.R90;
        this.R45 = b.R45;
        this.L45 = b.L45;
        this.BlackPieces = b.BlackPieces;
        this.WhitePieces = b.WhitePieces;
        this.BlackPawns = b.BlackPawns;
        this.WhitePawns = b.WhitePawns;
        this.BlackRooks = b.BlackRooks;
        this.WhiteRooks = b.WhiteRooks;
        this.BlackKnights = b.BlackKnights;
        this.WhiteKnights = b.WhiteKnights;
        this.BlackBishops = b.BlackBishops;
        this.WhiteBishops = b.WhiteBishops;
        this.BlackQueens = b.BlackQueens;
        this.WhiteQueens = b.WhiteQueens;

        this.WhiteKing = b.WhiteKing;
        this.BlackKing = b.BlackKing;
        this.ep = b.ep;
        this.castle = b.castle;
        this.side = b.side;

        this.BPts = b.BPts;
        this.WPts = b.WPts;
        this.Gamestage = b.Gamestage;
        this.Key = b.Key;

        this.wmaj = b.wmaj;
        this.bmaj = b.bmaj;
        this.wmin = b.wmin;
        this.bmin = b.bmin;

        for (int i=0; i<pieces.length; i++){
            this.pieces[i] = b.pieces[i];
        }

        // WAttacks and BAttacks have the same length, so one loop copies both.
        for (int i=0; i<WAttacks.length; i++){
            this.WAttacks[i] = b.WAttacks[i];
            this.BAttacks[i] = b.BAttacks[i];
        }
    }

    /**
     * Square = 8 * row + column, so the sum has the parity of row + column + 1 and is true when
     * row + column is even: a8 (0) gives (0 + 0 + 1) & 1 = 1, true, while a1 (56) gives (7 + 56 +
     * 1) & 1 = 0, false.
     */
    public static boolean IsWhiteSquare(int square) {
        return ((((square >>> 3) + square + 1) & 1) != 0);
    }

    /**
     * Column 0..7 with the a-file as 0; for example E4 (36) & 7 = 4.
     */
    public static int File(int x) {
        return (x & 7);
    }

    /**
     * Row 0..7 from the eighth rank down; E4 (36) >>> 3 = 4, which equals RANK_4.
     */
    public static int Rank(int x) {
        return x >>> 3;
    }

    /**
     * Prints row 0 first, so the eighth rank comes out on top with the label 8 - x. Black pieces
     * print lowercase, white uppercase, empty squares as a dot and any other code as a dash.
     */
    public void PrintBoard() {
        Application.print("\n  a b c d e f g h\n\n");
        for (int x = 0; x < 8; x++) {
            Application.print("" + (8 - x) + ' ');
            for (int y = 0; y < 8; y++) {
                // (x << 3) + y rebuilds the square index from row x and column y, the inverse of
                // Rank and File.
                switch (pieces[(x << 3) + y]) {
                    case -1:
                        Application.print("p ");
                        break;
                    case -2:
                        Application.print("r ");
                        break;
                    case -3:
                        Application.print("n ");
                        break;
                    case -4:
                        Application.print("b ");
                        break;
                    case -5:
                        Application.print("q ");
                        break;
                    case -6:
                        Application.print("k ");
                        break;
                    case 1:
                        Application.print("P ");
                        break;
                    case 2:
                        Application.print("R ");
                        break;
                    case 3:
                        Application.print("N ");
                        break;
                    case 4:
                        Application.print("B ");
                        break;
                    case 5:
                        Application.print("Q ");
                        break;
                    case 6:
                        Application.print("K ");
                        break;
                    case 0:
                        Application.print(". ");
                        break;
                    default:
                        Application.print("- ");
                        break;
                }
            }
            Application.print("\n");
        }
        Application.print("\n");
    }

    /**
     * Only squares A6..H3 are cleared here, because every other square is overwritten by the piece
     * setup below.
     */
    public void ResetBoard() {
        for (int i = A6; i <= H3; i++) {
            pieces[i] = 0;
        }
        // castle = 15 sets all four low bits, and ep = -1 means no en passant square.
        castle = 15;
        ep = -1;
        side = ChessEngine.SIDE_WHITE;
        BPts = 39;
        WPts = 39;
        // Black pawns fill row 1 (a7..h7, indexes 8..15) and white pawns row 6 (a2..h2, indexes
        // 48..55).
        for (int i = A7; i <= H7; i++) {
            pieces[i] = -1;
        }
        for (int i = A2; i <= H2; i++) {
            pieces[i] = 1;
        }
        pieces[H8] = pieces[A8] = -2;
        pieces[A1] = pieces[H1] = 2;
        pieces[G8] = pieces[B8] = -3;
        pieces[B1] = pieces[G1] = 3;
        pieces[F8] = pieces[C8] = -4;
        pieces[C1] = pieces[F1] = 4;
        pieces[D8] = -5;
        pieces[D1] = 5;
        pieces[E8] = -6;
        pieces[E1] = 6;
        // The bitboards are set to match the piece array just filled. Each colour set is two whole
        // ranks because both back rows are full at the start.
        WhitePawns = BoardMapping.RankMask[RANK_2];
        BlackPawns = BoardMapping.RankMask[RANK_7];
        WhiteRooks = BoardMapping.Mask[A1] | BoardMapping.Mask[H1];
        BlackRooks = BoardMapping.Mask[A8] | BoardMapping.Mask[H8];
        WhiteKnights = BoardMapping.Mask[B1] | BoardMapping.Mask[G1];
        BlackKnights = BoardMapping.Mask[B8] | BoardMapping.Mask[G8];
        WhiteBishops = BoardMapping.Mask[C1] | BoardMapping.Mask[F1];
        BlackBishops = BoardMapping.Mask[C8] | BoardMapping.Mask[F8];
        WhiteQueens = BoardMapping.Mask[D1];
        BlackQueens = BoardMapping.Mask[D8];
        WhiteKing = E1;
        BlackKing = E8;
        WhitePieces = (BoardMapping.RankMask[RANK_1] | BoardMapping.RankMask[RANK_2]);
        BlackPieces = (BoardMapping.RankMask[RANK_7] | BoardMapping.RankMask[RANK_8]);

        // All must be set before the rotations, which are computed from it.
        All = WhitePieces | BlackPieces;
        R90 = BitboardUtil.RotateBoard_R90(All);
        R45 = BitboardUtil.RotateBoard_R45(All);
        L45 = BitboardUtil.RotateBoard_L45(All);

        // ChessEngine.mvno and MoveHistory are shared statics, so resetting any Board, a copy
        // included, restarts the game record; -1 marks slots that hold no move.
        ChessEngine.mvno = 0;
        for (int j = 0; j < ChessEngine.MoveHistory.length; j++){
            ChessEngine.MoveHistory[j] = -1;
        }
    }
}
