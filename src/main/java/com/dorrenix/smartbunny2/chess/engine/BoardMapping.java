package com.dorrenix.smartbunny2.chess.engine;

import java.util.Random;

/**
 * Precalculated tables, indexed by square (A8 = 0 ... H1 = 63). Attack tables take the occupancy
 * of the line through the square, as the rotated boards give it, and include the first blocker.
 */
public class BoardMapping {

    public static final long[] Mask = new long[64];
    public static final long[] RankMask = new long[8];
    public static final long[] FileMask = new long[8];
    public static final long[] KingMoves = new long[64];
    public static final long[] KnightMoves = new long[64];
    // The squares a white (black) pawn standing on the square attacks.
    public static final long[] WhitePawnAttacks = new long[64];
    public static final long[] BlackPawnAttacks = new long[64];

    public static final long[][] RankAttacks = new long[64][256];
    public static final long[][] FileAttacks = new long[64][256];
    public static final long[][] DiagAttacks_a1h8 = new long[64][256];
    public static final long[][] DiagAttacks_a8h1 = new long[64][256];
    public static final int[] DiagShifts_a1h8 = new int[64];
    public static final int[] DiagShifts_a8h1 = new int[64];
    public static final int[] DiagOccMask_a1h8 = new int[64];
    public static final int[] DiagOccMask_a8h1 = new int[64];
    public static final long[] DiagMask_a1h8 = new long[64];
    public static final long[] DiagMask_a8h1 = new long[64];

    // Empty-board rays from the square; a piece moving to a square on them may uncover an X-ray.
    public static final long[] RookRays = new long[64];
    public static final long[] BishopRays = new long[64];
    public static final long[] QueenRays = new long[64];

    // By piece type: empty, pawn, rook, knight, bishop, queen, king.
    public static final int[] PieceValue = {0, 100, 500, 300, 300, 900, 10000};
    // Material in pawn units, as Board.WPts and BPts count it.
    public static final int[] Points = {0, 1, 5, 3, 3, 9, 0};

    // Square to index in the 12-wide padded board of 144 that Attacks.GenerateAttacks uses.
    public static final int[] ConvertSq = new int[64];

    // Castling rights kept when a move leaves or reaches the square: 1 and 2 white king and
    // queen side, 4 and 8 black.
    public static final int[] CastleMask = new int[64];

    // Hash keys: one per piece code (+6) and square, per castling rights, per ep square, and the side.
    public static final long[][] ZobristPieces = new long[13][64];
    public static final long[] ZobristCastle = new long[16];
    public static final long[] ZobristEP = new long[64];
    public static long ZobristSide;

    private static boolean ready;

    private static long Bit(int rank, int file) {
        return (rank < 0 || rank > 7 || file < 0 || file > 7) ? 0 : 1L << ((rank << 3) + file);
    }

    // The attacks from position p of a line of squares, when occ marks the occupied positions.
    private static long LineAttacks(int[] line, int len, int p, int occ) {
        long a = 0;
        for (int i = p + 1; i < len; i++) {
            a |= 1L << line[i];
            if (((occ >> i) & 1) != 0) break;
        }
        for (int i = p - 1; i >= 0; i--) {
            a |= 1L << line[i];
            if (((occ >> i) & 1) != 0) break;
        }
        return a;
    }

    public static void SetupPrecalculatedData() {
        if (ready) return;
        int[] start = new int[15];
        for (int d = 1; d < 15; d++) {
            start[d] = start[d - 1] + ((d - 1 < 8) ? d : 15 - (d - 1));
        }
        int[] rankLine = new int[8], fileLine = new int[8], a1h8 = new int[8], a8h1 = new int[8];
        for (int sq = 0; sq < 64; sq++) {
            int r = Board.Rank(sq), f = Board.File(sq);
            Mask[sq] = 1L << sq;
            RankMask[r] |= Mask[sq];
            FileMask[f] |= Mask[sq];
            ConvertSq[sq] = (r + 2) * 12 + f + 2;
            CastleMask[sq] = 15;
            for (int dr = -2; dr <= 2; dr++) {
                for (int df = -2; df <= 2; df++) {
                    int s = dr * dr + df * df;
                    if (s == 1 || s == 2) KingMoves[sq] |= Bit(r + dr, f + df);
                    if (s == 5) KnightMoves[sq] |= Bit(r + dr, f + df);
                }
            }
            WhitePawnAttacks[sq] = Bit(r - 1, f - 1) | Bit(r - 1, f + 1);
            BlackPawnAttacks[sq] = Bit(r + 1, f - 1) | Bit(r + 1, f + 1);

            // The four lines through sq, each ordered as its occupancy byte is.
            int d1 = r + f, min1 = (d1 > 7) ? d1 - 7 : 0, len1 = ((d1 > 7) ? 14 - d1 : d1) + 1;
            int e = r - f, min2 = (e < 0) ? -e : 0, len2 = 8 - min2 - ((e > 0) ? e : 0);
            for (int i = 0; i < 8; i++) {
                rankLine[i] = (r << 3) + i;
                fileLine[i] = (i << 3) + f;
                a1h8[i] = ((d1 - min1 - i) << 3) + min1 + i;
                a8h1[i] = ((min2 + i + e) << 3) + min2 + i;
            }
            DiagShifts_a1h8[sq] = start[d1];
            DiagShifts_a8h1[sq] = start[e + 7];
            DiagOccMask_a1h8[sq] = (1 << len1) - 1;
            DiagOccMask_a8h1[sq] = (1 << len2) - 1;
            for (int occ = 0; occ < 256; occ++) {
                RankAttacks[sq][occ] = LineAttacks(rankLine, 8, f, occ);
                FileAttacks[sq][occ] = LineAttacks(fileLine, 8, r, occ);
                DiagAttacks_a1h8[sq][occ] = LineAttacks(a1h8, len1, f - min1, occ);
                DiagAttacks_a8h1[sq][occ] = LineAttacks(a8h1, len2, f - min2, occ);
            }
            DiagMask_a1h8[sq] = DiagAttacks_a1h8[sq][0] | Mask[sq];
            DiagMask_a8h1[sq] = DiagAttacks_a8h1[sq][0] | Mask[sq];
            RookRays[sq] = RankAttacks[sq][0] | FileAttacks[sq][0];
            BishopRays[sq] = DiagAttacks_a1h8[sq][0] | DiagAttacks_a8h1[sq][0];
            QueenRays[sq] = RookRays[sq] | BishopRays[sq];
        }
        CastleMask[Board.E1] = 12;
        CastleMask[Board.H1] = 14;
        CastleMask[Board.A1] = 13;
        CastleMask[Board.E8] = 3;
        CastleMask[Board.H8] = 11;
        CastleMask[Board.A8] = 7;

        // A fixed seed, so a position always has the same key.
        Random rnd = new Random(20260801L);
        for (int p = 0; p < 13; p++) {
            for (int sq = 0; sq < 64; sq++) ZobristPieces[p][sq] = rnd.nextLong();
        }
        for (int i = 0; i < 64; i++) ZobristEP[i] = rnd.nextLong();
        for (int i = 0; i < 16; i++) ZobristCastle[i] = rnd.nextLong();
        ZobristSide = rnd.nextLong();
        ready = true;
    }
}
