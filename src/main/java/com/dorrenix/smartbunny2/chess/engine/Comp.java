package com.dorrenix.smartbunny2.chess.engine;

/**
 * The computer player: iterative deepening alpha-beta with a quiescence search on captures.
 */
public class Comp {

    public static CompData Params;

    public static final int MATE = 100000;
    private static final int INF = 1000000;
    private static final int MAX_PLY = 64;
    // What Try gives for a move that leaves the mover's king in check.
    private static final int ILLEGAL = -INF - 1;

    private static final int[][] lists = new int[MAX_PLY][256];
    private static final int[][] order = new int[MAX_PLY][256];
    private static final Undo[] undos = new Undo[MAX_PLY];

    static {
        for (int i = 0; i < MAX_PLY; i++) undos[i] = new Undo();
    }

    /**
     * Searches Current_Board for the side to move and plays the move found. Depths past
     * StartDepth are started only while less than MoveTime seconds have passed.
     */
    public static void CompMove() {
        Board b = ChessEngine.Current_Board;
        int[] root = lists[0];
        int n = 0;
        int end = Moves.GenerateMoves(b, b.side, root, 0);
        for (int i = 0; i < end; i++) {
            if (Moves.IsLegal(b, root[i], undos[0])) root[n++] = root[i];
        }
        if (n == 0) return;
        long start = System.currentTimeMillis();
        int first = ChessUtil.Min(Params.StartDepth, Params.Depth);
        int best = root[0];
        for (int depth = first; depth <= Params.Depth; depth++) {
            if (depth > first && System.currentTimeMillis() - start >= (long) (Params.MoveTime * 1000)) break;
            int alpha = -INF;
            int found = best;
            // The best move of the last depth goes first.
            for (int i = -1; i < n; i++) {
                int mv = (i < 0) ? best : root[i];
                if (i >= 0 && mv == best) continue;
                int score = Try(b, mv, depth, 0, alpha, INF);
                if (score > alpha) {
                    alpha = score;
                    found = mv;
                }
            }
            best = found;
        }
        ChessEngine.DoMove(best);
    }

    /**
     * Plays mv at ply and returns its score for the mover, or ILLEGAL: a mate it gives is seen at
     * once, otherwise the reply is searched to depth - 1.
     */
    private static int Try(Board b, int mv, int depth, int ply, int alpha, int beta) {
        Moves.DoMove(b, mv, undos[ply]);
        int score = ILLEGAL;
        if (Checks.InCheck(b, ChessUtil.Opponent(b.side)) == 0) {
            int check = Checks.GivesCheck(b, mv);
            score = (check != 0 && Checks.InCM(b, check)) ? MATE - ply - 1 : -Search(b, depth - 1, ply + 1, -beta, -alpha);
        }
        Moves.UndoMove(b, mv, undos[ply]);
        return score;
    }

    // Orders list[0..n) in place: the hash move, then captures by their exchange value, then the rest.
    private static void Order(Board b, int[] list, int n, int hashMove, int[] keys) {
        for (int i = 0; i < n; i++) {
            int mv = list[i];
            int to = Moves.MTo(mv);
            if (mv == hashMove) keys[i] = INF;
            else if (b.pieces[to] != 0 || Moves.IsEP(mv) || Moves.IsPromote(mv) != 0)
                keys[i] = MATE + Attacks.SEE(b, Moves.MFrom(mv), to, Moves.IsPromote(mv));
            else keys[i] = 0;
        }
        for (int i = 1; i < n; i++) {
            int k = keys[i], mv = list[i], j = i - 1;
            for (; j >= 0 && keys[j] < k; j--) {
                keys[j + 1] = keys[j];
                list[j + 1] = list[j];
            }
            keys[j + 1] = k;
            list[j + 1] = mv;
        }
    }

    private static int Search(Board b, int depth, int ply, int alpha, int beta) {
        if (depth <= 0 || ply >= MAX_PLY - 1) return Quiesce(b, ply, alpha, beta);
        int slot = CompUtil.Probe(b.Key);
        int hashMove = 0;
        if (slot >= 0) {
            hashMove = CompUtil.moves[slot];
            int s = CompUtil.scores[slot];
            if (CompUtil.depths[slot] >= depth) {
                int flag = CompUtil.flags[slot];
                if (flag == CompUtil.EXACT || (flag == CompUtil.LOWER && s >= beta) || (flag == CompUtil.UPPER && s <= alpha)) {
                    return s;
                }
            }
        }
        int[] list = lists[ply];
        int n = Moves.GenerateMoves(b, b.side, list, 0);
        Order(b, list, n, hashMove, order[ply]);
        int best = -INF, bestMove = 0, alpha0 = alpha, legal = 0;
        for (int i = 0; i < n; i++) {
            int score = Try(b, list[i], depth, ply, alpha, beta);
            if (score == ILLEGAL) continue;
            legal++;
            if (score > best) {
                best = score;
                bestMove = list[i];
                if (score > alpha) alpha = score;
                if (alpha >= beta) break;
            }
        }
        if (legal == 0) {
            return (Checks.InCheck(b, b.side) != 0) ? -(MATE - ply) : 0;
        }
        CompUtil.Store(b.Key, depth, (best >= beta) ? CompUtil.LOWER : (best > alpha0) ? CompUtil.EXACT : CompUtil.UPPER,
                best, bestMove);
        return best;
    }

    private static int Quiesce(Board b, int ply, int alpha, int beta) {
        int stand = Evaluate(b);
        if (stand >= beta || ply >= MAX_PLY - 1) return stand;
        if (stand > alpha) alpha = stand;
        int[] list = lists[ply];
        int n = Moves.GenerateCaptures(b, b.side, list, 0);
        Order(b, list, n, 0, order[ply]);
        for (int i = 0; i < n; i++) {
            // Ordered by exchange value: from here on every capture loses material.
            if (order[ply][i] < MATE) break;
            int mv = list[i];
            Moves.DoMove(b, mv, undos[ply]);
            if (Checks.InCheck(b, ChessUtil.Opponent(b.side)) == 0) {
                int score = -Quiesce(b, ply + 1, -beta, -alpha);
                if (score > alpha) alpha = score;
            }
            Moves.UndoMove(b, mv, undos[ply]);
            if (alpha >= beta) break;
        }
        return alpha;
    }

    /**
     * Material (100 a pawn) and the squares each side attacks, for the side to move.
     */
    public static int Evaluate(Board b) {
        int score = (b.WPts - b.BPts) * 100;
        Attacks.GenerateAttacks(b);
        for (int sq = 0; sq < 64; sq++) {
            int t = BoardMapping.ConvertSq[sq];
            if (b.WAttacks[t] > 0) score += 3;
            if (b.BAttacks[t] > 0) score -= 3;
        }
        return (b.side == ChessEngine.SIDE_WHITE) ? score : -score;
    }
}
