/*
 * Detects check and checkmate with bitboard lookups from BoardMapping. InCheck tests whether the
 * king of a given side is attacked and returns the attacker's piece type, or 0. GivesCheck answers
 * the same for a move already played on the board. It tests the moved piece's own attacks and any
 * line opened through the square it left, and falls back to InCheck for castling and en passant.
 * InCM plays candidate replies on the board with Moves.DoMove and Moves.UndoMove, undoing each one
 * before the next try or the return.
 */
package com.dorrenix.smartbunny2.chess.engine;

public class Checks {

    // If the move (mv) on the board (b) results in check, returns the piece number of the attacking piece. Otherwise, 0 is returned.
    public static int GivesCheck(Board b, int mv){

        int pfrom = Moves.MFrom(mv);
        int pto = Moves.MTo(mv);

        int piece = Piece.PType(b.pieces[pto]);

        // Castling also moves a rook, and en passant removes a pawn off the destination square, so
        // the single-piece test below could miss a line; a full InCheck scan is used instead.
        if (Moves.IsCastle(mv) || Moves.IsEP(mv)){
            return InCheck(b,b.side);
        }

        int attacker_type = 0;
        int ksq = (b.side == ChessEngine.SIDE_WHITE) ? b.WhiteKing : b.BlackKing;
        long kbit = BoardMapping.Mask[ksq];


        int file = Board.File(pto); int rank = Board.Rank(pto);

        // Only codes 1 to 5 are tested for a direct check; any other type goes straight to the
        // discovered-check test.
        switch (piece){
            case 1:
                // A pawn on pto gives check when the king sits on a square that pawn attacks. With
                // White to move the mover was Black, so BlackPawnAttacks[pto] is the table used.
                if (b.side == ChessEngine.SIDE_WHITE && ((kbit & BoardMapping.BlackPawnAttacks[pto]) != 0)) {
                    return 1;
                }

                if (b.side == ChessEngine.SIDE_BLACK && ((kbit & BoardMapping.WhitePawnAttacks[pto]) != 0)){
                    return 1;
                }
            break;

            case 2:
                // Shifts the target's row down to the low byte, giving the 8-bit occupancy of that
                // rank as the index into RankAttacks; for pto = E4 (36) the rank is 4 and the
                // shift is 32.
                long All_rook = ((b.All >>> (rank << 3)) & 0xFF);
                long occ_rook = (All_rook & 0xFFFF);
                if ((BoardMapping.RankAttacks[pto][(int)occ_rook] & kbit) != 0) return 2;

                // R90 is read with each file as one byte, so shifting by file * 8 and masking
                // gives that file's occupancy for FileAttacks; the a-file uses shift 0.
                long All_f = b.R90 >>> (file << 3); All_f &= 0xFF;
                long occ_f = All_f & 0xFFFF;
                if ((BoardMapping.FileAttacks[pto][(int)occ_f] & kbit) != 0) return 2;
                break;

            case 3:
                if ((BoardMapping.KnightMoves[pto] & kbit) != 0) return 3;
                break;

            case 4:
                // Each diagonal in R45 is isolated by its own shift and occupancy mask from
                // BoardMapping, then indexes that square's diagonal table. L45 does the same for
                // the other diagonal direction.
                long All_b45 = b.R45 >>> BoardMapping.DiagShifts_a1h8[pto];
                All_b45 &= BoardMapping.DiagOccMask_a1h8[pto];
                long oc_b45 = All_b45 & 0xFFFF;
                if ((BoardMapping.DiagAttacks_a1h8[pto][(int)oc_b45] & kbit) != 0) return 4;

                All_b45 = b.L45 >>> BoardMapping.DiagShifts_a8h1[pto];
                All_b45 &= BoardMapping.DiagOccMask_a8h1[pto];
                oc_b45 = All_b45 & 0xFFFF;
                if ((BoardMapping.DiagAttacks_a8h1[pto][(int)oc_b45] & kbit) != 0) return 4;
                break;

            case 5:
                All_rook = ((b.All >>> (rank << 3)) & 0xFF);
                occ_rook = (All_rook & 0xFFFF);
                if ((BoardMapping.RankAttacks[pto][(int)occ_rook] & kbit) != 0) return 5;

                All_f = b.R90 >>> (file << 3); All_f &= 0xFF;
                occ_f = All_f & 0xFFFF;
                if ((BoardMapping.FileAttacks[pto][(int)occ_f] & kbit) != 0) return 5;

                All_b45 = b.R45 >>> BoardMapping.DiagShifts_a1h8[pto];
                All_b45 &= BoardMapping.DiagOccMask_a1h8[pto];
                oc_b45 = All_b45 & 0xFFFF;
                if ((BoardMapping.DiagAttacks_a1h8[pto][(int)oc_b45] & kbit) != 0) return 5;

                All_b45 = b.L45 >>> BoardMapping.DiagShifts_a8h1[pto];
                All_b45 &= BoardMapping.DiagOccMask_a8h1[pto];
                oc_b45 = All_b45 & 0xFFFF;
                if ((BoardMapping.DiagAttacks_a8h1[pto][(int)oc_b45] & kbit) != 0) return 5;
            break;
        }

        // discovered checks through the square the piece left
        long pbit = BoardMapping.Mask[pfrom];
        // QueenRays[ksq] holds every square on a line from the king, so leaving a square off all
        // of them cannot open a check and the scan is skipped.
        if ((BoardMapping.QueenRays[ksq] & pbit) != 0){
            // The attackers are the colour opposite b.side, because the king under test belongs to
            // b.side.
            long Rooks = 0, Bishops = 0, Queens = 0;
            if (b.side == ChessEngine.SIDE_WHITE){
                Rooks = b.BlackRooks; Bishops = b.BlackBishops; Queens = b.BlackQueens;
            } else {
                Rooks = b.WhiteRooks; Bishops = b.WhiteBishops; Queens = b.WhiteQueens;
            }

            long rooks_queens = (Rooks | Queens);
            attacker_type = 0;
            long occ = 0;
            file = Board.File(pfrom);
            rank = Board.Rank(pfrom);
            int king_file = Board.File(ksq);
            int king_rank = Board.Rank(ksq);

            // lines
            if ((pbit & BoardMapping.RookRays[ksq]) != 0){
                if ((BoardMapping.RookRays[ksq] & rooks_queens) == 0) attacker_type = 0;
                // same rank
                else if (king_rank == rank){
                    if ((BoardMapping.RankMask[rank] & rooks_queens) == 0) attacker_type = 0;
                    else{
                        // Occupancy is that after the move, so the vacated square no longer
                        // blocks. Any rook or queen the king's rank attack set reaches counts, and
                        // rooks are tested first, so 2 is reported if both are there.
                        long All_rook = ((b.All >>> (king_rank << 3)) & 0xFF);
                        long occ_rook = (All_rook & 0xFFFF);
                        occ = BoardMapping.RankAttacks[ksq][(int)occ_rook];
                        if ((occ & Rooks) != 0) attacker_type = 2;
                        else if ((occ & Queens) != 0) attacker_type = 5;
                    }
                }
                // same file
                else{
                    long All_f = b.R90 >>> (king_file << 3); All_f &= 0xFF;
                    long occ_f = All_f & 0xFFFF;
                    occ = BoardMapping.FileAttacks[ksq][(int)occ_f];
                    if ((occ & Rooks) != 0) attacker_type = 2;
                    else if ((occ & Queens) != 0) attacker_type = 5;
                }
            } else {

                // diags
                long All_b45 = 0;
                long oc_b45 = 0;
                long bishops_queens = (Bishops | Queens);
                if ((BoardMapping.BishopRays[ksq] & bishops_queens) == 0) attacker_type = 0;

                else {
                    // a1h8
                    if ((BoardMapping.DiagMask_a1h8[ksq] & bishops_queens) != 0) {
                        All_b45 = b.R45 >>> BoardMapping.DiagShifts_a1h8[ksq];
                        All_b45 &= BoardMapping.DiagOccMask_a1h8[ksq];
                        oc_b45 = All_b45 & 0xFFFF;
                        occ = BoardMapping.DiagAttacks_a1h8[ksq][(int) oc_b45];
                        // Diagonal hits return at once, while the line branch stores attacker_type
                        // and reaches the final return.
                        if ((occ & Bishops) != 0) return 4;
                        if ((occ & Queens) != 0) return 5;
                    }

                    //a8h1
                    if ((bishops_queens & BoardMapping.DiagMask_a8h1[ksq]) != 0) {
                        All_b45 = b.L45 >>> BoardMapping.DiagShifts_a8h1[ksq];
                        All_b45 &= BoardMapping.DiagOccMask_a8h1[ksq];
                        oc_b45 = All_b45 & 0xFFFF;
                        occ = BoardMapping.DiagAttacks_a8h1[ksq][(int) oc_b45];
                        if ((occ & Bishops) != 0) return 4;
                        if ((occ & Queens) != 0) return 5;
                    }
                }
            }
        }
        // Still 0 when neither a direct nor a discovered attacker was found.
        return attacker_type;
    }

    /**
     * Decides whether b.side, in check from the piece code checker, is mated. It tries king steps
     * to empty squares, then every capture, then blocking moves, and returns false at the first
     * reply after which InCheck reports no attacker. Each try is undone with the same Undo before
     * the next try or return, so b ends as it came in.
     */
    public static boolean InCM(Board b, int checker){
        // Holds up to 128 generated moves; the buffer is reused for the blocking moves once the
        // captures are done.
        int[] mvlist = new int[128];
        int side = b.side;
        Undo und = new Undo();
        int ksq = (side == ChessEngine.SIDE_WHITE) ? b.WhiteKing : b.BlackKing;
        long king_escapes = BoardMapping.KingMoves[ksq];
        // Only empty squares are tried here; occupied squares are left to the capture pass below.
        king_escapes &= ~b.All;

        //Check to see if the king can move away
        int tempmove = 0;    
        while (king_escapes != 0){
            tempmove = BitboardUtil.FirstPiece(king_escapes);
            // The move keeps the origin in the low six bits and the destination above them: a king
            // going from E1 (60) to F1 (61) gives 61 * 64 + 60 = 3964.
            tempmove = (tempmove << 6) + ksq;
            Moves.DoMove(b,tempmove,und);
            // InCheck on Opponent(b.side) returning 0 after the move counts as an escape; the
            // capture and block loops below apply the same test.
            if (InCheck(b,ChessUtil.Opponent(b.side)) == 0){
                Moves.UndoMove(b,tempmove,und);
                return false;
            }
            Moves.UndoMove(b,tempmove,und);
            // Clears the square just tried, so the loop ends once every empty neighbour has been
            // played.
            king_escapes = ChessUtil.RemoveFirst(king_escapes);
        }

        int mc = Moves.GenerateCaptures(b,side,mvlist,0);
        for (int i=0; i<mc; i++){
            Moves.DoMove(b,mvlist[i],und);
            if (InCheck(b,ChessUtil.Opponent(b.side)) == 0){
                Moves.UndoMove(b, mvlist[i],und);
                return false;
            }
            Moves.UndoMove(b,mvlist[i],und);    
        }
        int attacker = Piece.PType(checker);
        boolean king = attacker == 6;
        boolean knight = attacker == 3;
        boolean pawn = attacker == 1;

        // checks by these pieces cannot be blocked
        if ( king | knight | pawn ) return true;

        // Blocking moves are generated only for rook, bishop or queen checks, and only after every
        // escape and capture has failed.
        int mv_count = Moves.GenerateBlockingMoves(b,side,ksq,mvlist,0);

        for (int i=0; i<mv_count; i++){
            Moves.DoMove(b,mvlist[i],und);
            if (InCheck(b,ChessUtil.Opponent(b.side)) == 0){
                Moves.UndoMove(b,mvlist[i],und);
                return false;
            }
            Moves.UndoMove(b,mvlist[i],und);
        }

        // No escape, capture or block removed the check.
        return true;
    }

    /**
     * Returns the type of the first attacker found on side's king, in this order: adjacent king
     * (6), pawn (1), knight (3), rook or queen on the rank then the file (2 or 5), and bishop or
     * queen on the a1h8 then the a8h1 diagonal (4 or 5). It returns 0 when none attacks, and with
     * several attackers only the first in this order is reported.
     */
    public static int InCheck(Board b, int side){
        int ksq = 0;    

        //if the two kings are touching, it counts as a check by the king
        if ((BoardMapping.KingMoves[b.WhiteKing] & BoardMapping.Mask[b.BlackKing]) != 0) return 6;

        ksq = (side == ChessEngine.SIDE_WHITE) ? b.WhiteKing : b.BlackKing;

        int file = Board.File(ksq); int rank = Board.Rank(ksq);

        //W
        if (side == ChessEngine.SIDE_WHITE) {
            // pawns
            if (rank > 1 && (BoardMapping.WhitePawnAttacks[ksq] & b.BlackPawns) != 0) return 1;

            // knights
            if ((b.BlackKnights & BoardMapping.KnightMoves[ksq]) != 0) return 3;
        }

        //B
        if (side == ChessEngine.SIDE_BLACK) {
            // pawns
            if (rank < 6 && (BoardMapping.BlackPawnAttacks[ksq] & b.WhitePawns) != 0) return 1;

            // knights
            if ((b.WhiteKnights & BoardMapping.KnightMoves[ksq]) != 0) return 3;
        }

        long Rooks = 0, Queens = 0, Bishops = 0;

        // sliding pieces
        if (side == ChessEngine.SIDE_WHITE) {
            Rooks = b.BlackRooks;
            Queens = b.BlackQueens;
            Bishops = b.BlackBishops;
        } else {
            Rooks = b.WhiteRooks;
            Queens =  b.WhiteQueens;
            Bishops = b.WhiteBishops;
        }

        // rooks and queens
        long rooks_queens = Rooks | Queens;
        long occ = 0;
        long All = 0;

        // rank, looked up only if a rook or queen is on it
        if ((BoardMapping.RankMask[rank] & rooks_queens) != 0) {    
            All = (b.All >>> (rank << 3)) & 0xFF;
            occ = BoardMapping.RankAttacks[ksq][(int)(All & 0xFFFF)];
            // Rooks are checked before queens, so a rook is reported if both see the king.
            if ((occ & Rooks) != 0) return 2;
            if ((occ & Queens) != 0) return 5;
        }

        // file
        if ((rooks_queens & BoardMapping.FileMask[file]) != 0){
            // Same test along the king's file, using the R90 byte for that file.
            All = b.R90 >>> (file << 3); All &= 0xFF;
            occ = BoardMapping.FileAttacks[ksq][(int) (All & 0xFFFF) ];
            if ((Rooks & occ) != 0) return 2;
            if ((occ & Queens) != 0) return 5;
        }

        //diags
        long All_b45 = 0;
        long occ_b45 = 0;
        long bishops_queens = (Bishops | Queens);

       // a1h8
        if ((BoardMapping.DiagMask_a1h8[ksq] & bishops_queens) != 0) {
            // The diagonal lookups run only when a bishop or queen shares that diagonal, as the
            // rank and file tests are gated above.
            All_b45 = b.R45 >>> BoardMapping.DiagShifts_a1h8[ksq];
            All_b45 &= BoardMapping.DiagOccMask_a1h8[ksq];
            occ_b45 = All_b45 & 0xFFFF;
            occ = BoardMapping.DiagAttacks_a1h8[ksq][(int)occ_b45];
            if ((occ & Bishops) != 0) return 4;
            if ((occ & Queens) != 0) return 5;
        }

        //a8h1
        if ((bishops_queens & BoardMapping.DiagMask_a8h1[ksq]) != 0) {
            All_b45 = b.L45 >>> BoardMapping.DiagShifts_a8h1[ksq];
            All_b45 &= BoardMapping.DiagOccMask_a8h1[ksq];
            occ_b45 = All_b45 & 0xFFFF;
            occ = BoardMapping.DiagAttacks_a8h1[ksq][(int)occ_b45];
            if ((occ & Bishops) != 0) return 4;
            if ((occ & Queens) != 0) return 5;
        }

        return 0;
    }
}
