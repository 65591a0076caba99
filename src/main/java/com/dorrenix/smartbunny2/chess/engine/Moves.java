package com.dorrenix.smartbunny2.chess.engine;

/**
 * Move making and generation. A move is from in bits 0-5 and to in bits 6-11, with the castling
 * and en passant flags and the promoted piece's type above them.
 */
public class Moves {

    public static final int CASTLE = 1 << 12;
    public static final int EP = 1 << 13;
    public static final int PROMO_SHIFT = 14;

    public static int MFrom(int mv) {
        return mv & 63;
    }

    public static int MTo(int mv) {
        return (mv >>> 6) & 63;
    }

    public static boolean IsCastle(int mv) {
        return (mv & CASTLE) != 0;
    }

    public static boolean IsEP(int mv) {
        return (mv & EP) != 0;
    }

    // The type of the promoted piece, 0 if the move promotes nothing.
    public static int IsPromote(int mv) {
        return (mv >>> PROMO_SHIFT) & 7;
    }

    /**
     * Puts piece on sq, or takes it off when it stands there, in every form the board keeps.
     */
    private static void Toggle(Board b, int sq, int piece) {
        long m = BoardMapping.Mask[sq];
        boolean add = b.pieces[sq] != piece;
        switch (piece) {
            case 1: b.WhitePawns ^= m; break;
            case -1: b.BlackPawns ^= m; break;
            case 2: b.WhiteRooks ^= m; break;
            case -2: b.BlackRooks ^= m; break;
            case 3: b.WhiteKnights ^= m; break;
            case -3: b.BlackKnights ^= m; break;
            case 4: b.WhiteBishops ^= m; break;
            case -4: b.BlackBishops ^= m; break;
            case 5: b.WhiteQueens ^= m; break;
            case -5: b.BlackQueens ^= m; break;
            case 6: b.WhiteKing = sq; break;
            case -6: b.BlackKing = sq; break;
        }
        int pts = add ? BoardMapping.Points[Piece.PType(piece)] : -BoardMapping.Points[Piece.PType(piece)];
        if (piece > 0) {
            b.WhitePieces ^= m;
            b.WPts += pts;
        } else {
            b.BlackPieces ^= m;
            b.BPts += pts;
        }
        b.All ^= m;
        b.R90 ^= BitboardUtil.R90Bit(sq);
        b.R45 ^= BitboardUtil.R45Bit(sq);
        b.L45 ^= BitboardUtil.L45Bit(sq);
        b.Key ^= BoardMapping.ZobristPieces[piece + 6][sq];
        b.pieces[sq] = add ? piece : 0;
    }

    // The pawn that an en passant capture to 'to' takes stands one rank behind it.
    private static int EPSquare(int to, int piece) {
        return (piece > 0) ? to + 8 : to - 8;
    }

    // Castling is told by the king's target: G1, C1, G8 or C8.
    private static int RookFrom(int to) {
        return (Board.File(to) == Board.FILE_G) ? to + 1 : to - 2;
    }

    private static int RookTo(int to) {
        return (Board.File(to) == Board.FILE_G) ? to - 1 : to + 1;
    }

    public static void DoMove(Board b, int mv, Undo u) {
        int from = MFrom(mv), to = MTo(mv);
        int piece = b.pieces[from];
        u.castle = b.castle;
        u.ep = b.ep;
        u.Key = b.Key;
        int capsq = IsEP(mv) ? EPSquare(to, piece) : to;
        u.capt = b.pieces[capsq];
        if (u.capt != 0) Toggle(b, capsq, u.capt);
        Toggle(b, from, piece);
        int promo = IsPromote(mv);
        Toggle(b, to, (promo == 0) ? piece : (piece > 0) ? promo : -promo);
        if (IsCastle(mv)) {
            Toggle(b, RookFrom(to), b.pieces[RookFrom(to)]);
            Toggle(b, RookTo(to), (piece > 0) ? 2 : -2);
        }
        if (b.ep != -1) b.Key ^= BoardMapping.ZobristEP[b.ep];
        b.ep = (Piece.PType(piece) == 1 && (from - to == 16 || to - from == 16)) ? (from + to) >> 1 : -1;
        if (b.ep != -1) b.Key ^= BoardMapping.ZobristEP[b.ep];
        b.Key ^= BoardMapping.ZobristCastle[b.castle];
        b.castle &= BoardMapping.CastleMask[from] & BoardMapping.CastleMask[to];
        b.Key ^= BoardMapping.ZobristCastle[b.castle] ^ BoardMapping.ZobristSide;
        b.side ^= 1;
    }

    public static void UndoMove(Board b, int mv, Undo u) {
        int from = MFrom(mv), to = MTo(mv);
        int piece = b.pieces[to];
        if (IsCastle(mv)) {
            Toggle(b, RookTo(to), b.pieces[RookTo(to)]);
            Toggle(b, RookFrom(to), (piece > 0) ? 2 : -2);
        }
        Toggle(b, to, piece);
        if (IsPromote(mv) != 0) piece = (piece > 0) ? 1 : -1;
        Toggle(b, from, piece);
        if (u.capt != 0) Toggle(b, IsEP(mv) ? EPSquare(to, piece) : to, u.capt);
        b.castle = u.castle;
        b.ep = u.ep;
        b.Key = u.Key;
        b.side ^= 1;
    }

    public static long RookAttacks(Board b, int sq) {
        return BoardMapping.RankAttacks[sq][(int) (b.All >>> (Board.Rank(sq) << 3)) & 0xFF]
                | BoardMapping.FileAttacks[sq][(int) (b.R90 >>> (Board.File(sq) << 3)) & 0xFF];
    }

    public static long BishopAttacks(Board b, int sq) {
        return BoardMapping.DiagAttacks_a1h8[sq][(int) (b.R45 >>> BoardMapping.DiagShifts_a1h8[sq]) & BoardMapping.DiagOccMask_a1h8[sq]]
                | BoardMapping.DiagAttacks_a8h1[sq][(int) (b.L45 >>> BoardMapping.DiagShifts_a8h1[sq]) & BoardMapping.DiagOccMask_a8h1[sq]];
    }

    // True when a piece of 'side' attacks sq.
    public static boolean Attacked(Board b, int sq, int side) {
        return (Attacks.AttacksTo(b, sq) & ((side == ChessEngine.SIDE_WHITE) ? b.WhitePieces : b.BlackPieces)) != 0;
    }

    private static int AddPawnMove(int[] list, int n, int mv, int to) {
        if (Board.Rank(to) != Board.RANK_8 && Board.Rank(to) != Board.RANK_1) {
            list[n++] = mv;
            return n;
        }
        // Queen first: the search tries the likeliest promotion first.
        for (int p = 5; p >= 2; p--) list[n++] = mv | (p << PROMO_SHIFT);
        return n;
    }

    /**
     * Pseudo-legal moves of 'side' into list from index n: captures (en passant too) when caps is
     * set, the other moves to the squares of mask when quiets is set. Returns the end index.
     */
    private static int Generate(Board b, int side, int[] list, int n, boolean caps, boolean quiets, long mask) {
        long own = (side == ChessEngine.SIDE_WHITE) ? b.WhitePieces : b.BlackPieces;
        long empty = ~b.All & mask;
        long targets = (caps ? b.All & ~own : 0) | (quiets ? empty : 0);
        int dir = (side == ChessEngine.SIDE_WHITE) ? -8 : 8;
        for (long pcs = own; pcs != 0; pcs = ChessUtil.RemoveFirst(pcs)) {
            int from = BitboardUtil.FirstPiece(pcs);
            long to_bits;
            switch (Piece.PType(b.pieces[from])) {
                case 1:
                    long attacks = (side == ChessEngine.SIDE_WHITE) ? BoardMapping.WhitePawnAttacks[from] : BoardMapping.BlackPawnAttacks[from];
                    if (caps) {
                        for (to_bits = attacks & b.All & ~own; to_bits != 0; to_bits = ChessUtil.RemoveFirst(to_bits)) {
                            int to = BitboardUtil.FirstPiece(to_bits);
                            n = AddPawnMove(list, n, (to << 6) + from, to);
                        }
                        if (b.ep != -1 && (attacks & BoardMapping.Mask[b.ep]) != 0) {
                            list[n++] = (b.ep << 6) + from + EP;
                        }
                    }
                    int to = from + dir;
                    if (quiets && b.pieces[to] == 0) {
                        if ((empty & BoardMapping.Mask[to]) != 0) n = AddPawnMove(list, n, (to << 6) + from, to);
                        int start = (side == ChessEngine.SIDE_WHITE) ? Board.RANK_2 : Board.RANK_7;
                        if (Board.Rank(from) == start && (empty & BoardMapping.Mask[to + dir]) != 0) {
                            list[n++] = ((to + dir) << 6) + from;
                        }
                    }
                    continue;
                case 2: to_bits = RookAttacks(b, from); break;
                case 3: to_bits = BoardMapping.KnightMoves[from]; break;
                case 4: to_bits = BishopAttacks(b, from); break;
                case 5: to_bits = RookAttacks(b, from) | BishopAttacks(b, from); break;
                default: to_bits = BoardMapping.KingMoves[from]; break;
            }
            for (to_bits &= targets; to_bits != 0; to_bits = ChessUtil.RemoveFirst(to_bits)) {
                list[n++] = (BitboardUtil.FirstPiece(to_bits) << 6) + from;
            }
        }
        if (quiets) {
            // Castling: the right kept, the squares between empty, and the king neither in check
            // nor passing an attacked square (the legality test sees the square it lands on).
            int ksq = (side == ChessEngine.SIDE_WHITE) ? Board.E1 : Board.E8;
            int rights = (side == ChessEngine.SIDE_WHITE) ? b.castle & 3 : (b.castle >> 2) & 3;
            int enemy = ChessUtil.Opponent(side);
            if (rights != 0 && b.pieces[ksq] == ((side == ChessEngine.SIDE_WHITE) ? 6 : -6) && !Attacked(b, ksq, enemy)) {
                if ((rights & 1) != 0 && b.pieces[ksq + 1] == 0 && b.pieces[ksq + 2] == 0 && !Attacked(b, ksq + 1, enemy)) {
                    list[n++] = ((ksq + 2) << 6) + ksq + CASTLE;
                }
                if ((rights & 2) != 0 && b.pieces[ksq - 1] == 0 && b.pieces[ksq - 2] == 0 && b.pieces[ksq - 3] == 0
                        && !Attacked(b, ksq - 1, enemy)) {
                    list[n++] = ((ksq - 2) << 6) + ksq + CASTLE;
                }
            }
        }
        return n;
    }

    public static int GenerateMoves(Board b, int side, int[] list, int start) {
        return Generate(b, side, list, start, true, true, -1L);
    }

    public static int GenerateCaptures(Board b, int side, int[] list, int start) {
        return Generate(b, side, list, start, true, false, -1L);
    }

    /**
     * Moves of pieces other than the king to empty squares on the lines through kingSq: the ones
     * that may block a check there. Pseudo-legal, like the others.
     */
    public static int GenerateBlockingMoves(Board b, int side, int kingSq, int[] list, int start) {
        int end = Generate(b, side, list, start, false, true, BoardMapping.QueenRays[kingSq]);
        int n = start;
        for (int i = start; i < end; i++) {
            int mv = list[i];
            if (MFrom(mv) != kingSq) {
                list[n++] = mv;
            }
        }
        return n;
    }

    /**
     * True when mv, played on b, leaves the mover's own king safe; b is left as it was.
     */
    public static boolean IsLegal(Board b, int mv, Undo u) {
        DoMove(b, mv, u);
        boolean legal = Checks.InCheck(b, ChessUtil.Opponent(b.side)) == 0;
        UndoMove(b, mv, u);
        return legal;
    }

    /**
     * The number of move sequences of 'depth' plies from b for the side to move; depth 1 gives
     * the number of its moves. With legal 0 the moves that leave the own king in check count too.
     */
    public static int CountMoves(Board b, int depth, int legal) {
        int[] list = new int[256];
        Undo u = new Undo();
        int n = GenerateMoves(b, b.side, list, 0);
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (legal != 0 && !IsLegal(b, list[i], u)) continue;
            if (depth <= 1) {
                count++;
            } else {
                DoMove(b, list[i], u);
                count += CountMoves(b, depth - 1, legal);
                UndoMove(b, list[i], u);
            }
        }
        return count;
    }
}
