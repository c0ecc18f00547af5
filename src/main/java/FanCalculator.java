/**
 * Checks the winning hand of MahjongCanvas against the fans of the official Chinese rules.
 * Codes: dots 0-8, bamboo 10-18, characters 20-28, winds 30-33, dragons 34-36. The four sets sit
 * in winLayout[0..11], three slots each with the exposed melds first, and the pair in [12..13].
 * specialFlags is indexed by the fan's number in the official list. A check answers false when its
 * own flag is cleared; when it holds, it clears the flags of the fans it already includes, so that
 * calculateFan, which asks from the highest fan down, does not count them again.
 */
public final class FanCalculator {
    /**
     * Codes for the all-green check: bamboo 2, 3, 4, 6 and 8 (codes 11 to 17, rank being code % 10
     * plus one) and dragon 35; allTilesIn needs all 14 layout tiles to be among them.
     */
    private static final int[] greenTiles = new int[]{11, 12, 13, 15, 17, 35};
    /**
     * Codes accepted by isReversibleTiles; as with greenTiles, the hand qualifies only when all 14
     * of its layout tiles fall in this list.
     */
    private static final int[] reversibleTiles = new int[]{0, 1, 2, 3, 4, 7, 8, 11, 13, 14, 15, 17, 18, 36};
    /**
     * Passed to includes by fans that cover no other fan, so the call clears only Chicken Hand.
     */
    private static final int[] noFans = new int[0];

    /**
     * Source of every hand value read here: handTiles[slot][seat], meldCount, winLayout, the pung
     * and chow finders, and the specialFlags that the checks clear.
     */
    private MahjongCanvas owner;

    public FanCalculator(MahjongCanvas owner) {
        this.owner = owner;
    }

    /**
     * Lesser Honors and Knitted Tiles: 14 different tiles with no melds, the suited ones drawn
     * from 147, 258 and 369, each of those in its own suit. Sets noConnectHand when it holds.
     */
    public boolean isSevenPairs(int seat) {
        // Any exposed meld rules the hand out at once; all 14 tiles must be concealed.
        if (this.owner.meldCount[seat] > 0) {
            return false;
        }
        // One entry per suit: -1 until a tile of that suit is seen, then its class rank % 3, which
        // is 0 for 1-4-7, 1 for 2-5-8 and 2 for 3-6-9.
        int[] suitClass = new int[]{-1, -1, -1};
        for (int i = 0; i < 14; ++i) {
            int tile = this.owner.handTiles[i][seat];
            // Any code outside 0..36, such as the -1 and -10 kong markers, fails the hand.
            if (tile < 0 || tile > 36) {
                return false;
            }
            // Any repeated code fails the hand; fourteen distinct tiles are required.
            for (int j = 0; j < i; ++j) {
                if (this.owner.handTiles[j][seat] == tile) {
                    return false;
                }
            }
            if (tile < 30) {
                // Example: tile 13 is bamboo (suit 1) with class 13 % 10 % 3 = 0, so every later
                // bamboo must also have class 0, that is, be a 1, 4 or 7.
                int suit = tile / 10;
                if (suitClass[suit] == -1) {
                    suitClass[suit] = tile % 10 % 3;
                } else if (suitClass[suit] != tile % 10 % 3) {
                    return false;
                }
            }
        }
        // The suits in use must have different classes; a suit with no tiles stays -1 and is
        // skipped.
        for (int i = 0; i < 3; ++i) {
            for (int j = i + 1; j < 3; ++j) {
                if (suitClass[i] != -1 && suitClass[i] == suitClass[j]) {
                    return false;
                }
            }
        }
        // This side effect on the canvas happens only after every test above has passed.
        this.owner.noConnectHand = true;
        return true;
    }

    /**
     * Seven Shifted Pairs: seven consecutive ranks of one suit, each held exactly twice, read from
     * the winner's handTiles.
     */
    public boolean isSevenShiftedPairs() {
        if (!this.owner.specialFlags[6]) {
            return false;
        }
        // 99 is above every tile code, so the first tile always lowers it.
        int low = 99;
        for (int i = 0; i < 14; ++i) {
            low = Math.min(low, this.handTile(i));
        }
        // The run must start on a suited tile of rank 0..2 so that low + 6 stays in the same suit;
        // a low of 13 would run to 19, which is not a tile.
        if (low >= 30 || low % 10 > 2) {
            return false;
        }
        // Seven codes held twice each account for all 14 tiles, so no other tile can be present.
        // Example: low 12 needs two each of codes 12..18.
        for (int tile = low; tile < low + 7; ++tile) {
            if (this.handCount(tile) != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Greater Honors and Knitted Tiles: this check tests only that each of the seven honor codes
     * 30..36 is held at least once.
     */
    public boolean isGreaterHonorsAndKnitted() {
        if (!this.owner.specialFlags[20]) {
            return false;
        }
        for (int tile = 30; tile <= 36; ++tile) {
            if (this.handCount(tile) == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isBigFourWinds() {
        // Four wind pungs. Includes 38 Big Three Winds, 48 All Pungs and 73 Pung of Terminals or
        // Honors, so those checks answer false afterwards.
        return this.owner.specialFlags[1] && this.pungsBetween(30, 33) == 4 && this.includes(new int[]{38, 48, 73});
    }

    public boolean isBigThreeDragons() {
        // Includes 54 Two Dragon Pungs and 59 Dragon Pung.
        return this.owner.specialFlags[2] && this.pungsBetween(34, 36) == 3 && this.includes(new int[]{54, 59});
    }

    public boolean isAllGreen() {
        // Includes 49 Half Flush.
        return this.owner.specialFlags[3] && this.allTilesIn(greenTiles) && this.includes(new int[]{49});
    }

    public boolean isNineGates() {
        // No exposed sets, a single suit and no honors are required before the counts are tested.
        if (!this.owner.specialFlags[4] || this.exposedSets() > 0 || this.suitsUsed() != 1 || this.countHonors() > 0) {
            return false;
        }
        // The pair is suited here, so rounding its code down to the tens gives the suit base; a
        // pair of 24 gives 20.
        int suit = this.owner.winLayout[12] / 10 * 10;
        // Counts per rank of 1112345678999, the hand before the winning tile arrived.
        int[] need = new int[]{3, 1, 1, 1, 1, 1, 1, 1, 3};
        for (int rank = 0; rank < 9; ++rank) {
            int count = this.handCount(suit + rank);
            // The winning tile is taken off its rank first, so it may be any rank of the suit.
            // Example: base 10 with winning tile 14 held twice gives a count of 1, as need[4]
            // requires.
            if (suit + rank == this.winningTile()) {
                --count;
            }
            if (count != need[rank]) {
                return false;
            }
        }
        return this.includes(new int[]{22, 56, 62, 73});
    }

    public boolean isFourKongs(int seat) {
        // Marker 0 counts concealed and melded kongs together.
        return this.owner.specialFlags[5] && this.kongs(seat, 0) == 4 && this.includes(new int[]{17, 48, 53, 57, 67, 74, 79});
    }

    public boolean isAllTerminals() {
        // Only ranks 0 and 8 of the suits are counted; any honor makes the sum fall short of 14.
        return this.owner.specialFlags[8] && this.countTiles(0, 0) + this.countTiles(8, 8) == 14 && this.includes(new int[]{18, 48, 55, 65, 73, 76});
    }

    public boolean isLittleFourWinds() {
        int pair = this.owner.winLayout[12];
        // Three wind pungs plus a wind pair.
        return this.owner.specialFlags[9] && this.pungsBetween(30, 33) == 3 && pair >= 30 && pair <= 33 && this.includes(new int[]{38, 73});
    }

    public boolean isLittleThreeDragons() {
        // A pair code of 34 or above is a dragon pair.
        return this.owner.specialFlags[10] && this.pungsBetween(34, 36) == 2 && this.owner.winLayout[12] >= 34 && this.includes(new int[]{54, 59});
    }

    public boolean isAllHonors() {
        return this.owner.specialFlags[11] && this.countHonors() == 14 && this.includes(new int[]{18, 48, 55, 73});
    }

    public boolean isFourConcealedPungs() {
        return this.owner.specialFlags[12] && this.concealedPungs() == 4 && this.includes(new int[]{33, 48, 56, 62, 66});
    }

    public boolean isPureTerminalChows() {
        int pair = this.owner.winLayout[12];
        int suit = pair / 10 * 10;
        // A pair of 5s (rank 4) in one suit with two chows of 123 and two of 789 in that suit.
        // Example: pair 14 gives suit 10 and needs two chows at 10 and two at 16.
        return this.owner.specialFlags[13] && pair < 30 && pair % 10 == 4 && this.chowsAt(suit) == 2 && this.chowsAt(suit + 6) == 2 && this.includes(new int[]{22, 63, 69, 72, 76});
    }

    public boolean isQuadrupleChow() {
        // All four sets must be the same chow, so the first set's first code is where that chow
        // starts; if the first set is a pung, at most three chows remain and the test fails.
        return this.owner.specialFlags[14] && this.chowsAt(this.owner.winLayout[0]) == 4 && this.includes(new int[]{23, 24, 64, 69});
    }

    public boolean isFourPureShiftedPungs() {
        for (int tile = 0; tile < 30; ++tile) {
            // A rank of at most 5 keeps tile + 3 in the same suit, and it also skips codes 9, 19
            // and 29. The first run found decides the answer, even when its flag is already
            // cleared.
            if (tile % 10 <= 5 && this.hasPung(tile) && this.hasPung(tile + 1) && this.hasPung(tile + 2) && this.hasPung(tile + 3)) {
                return this.owner.specialFlags[15] && this.includes(new int[]{23, 24, 48});
            }
        }
        return false;
    }

    public boolean isFourPureShiftedChows() {
        for (int tile = 0; tile < 30; ++tile) {
            for (int step = 1; step <= 2; ++step) {
                // Starts are 1 or 2 apart, and the last chow must start at rank 6 or below.
                // Example: tile 10 with step 2 needs chows at 10, 12, 14 and 16.
                if (tile % 10 + 3 * step <= 6 && this.hasChow(tile) && this.hasChow(tile + step) && this.hasChow(tile + 2 * step) && this.hasChow(tile + 3 * step)) {
                    return this.owner.specialFlags[16] && this.includes(new int[]{30, 71, 72});
                }
            }
        }
        return false;
    }

    public boolean isThreeKongs(int seat) {
        // kongs(seat, 0) counts concealed and melded kongs.
        return this.owner.specialFlags[17] && this.kongs(seat, 0) == 3 && this.includes(new int[]{53, 57, 67, 74});
    }

    public boolean isAllTerminalsAndHonors() {
        return this.owner.specialFlags[18] && this.countTiles(0, 0) + this.countTiles(8, 8) + this.countHonors() == 14 && this.includes(new int[]{48, 55, 73});
    }

    public boolean isAllEvenPungs() {
        // Ranks 1, 3, 5 and 7 are the even tiles 2, 4, 6 and 8; reaching 14 puts the pair among
        // them too.
        int even = this.countTiles(1, 1) + this.countTiles(3, 3) + this.countTiles(5, 5) + this.countTiles(7, 7);
        return this.owner.specialFlags[21] && this.pungCount() == 4 && even == 14 && this.includes(new int[]{48, 68, 76});
    }

    public boolean isFullFlush() {
        return this.owner.specialFlags[22] && this.suitsUsed() == 1 && this.countHonors() == 0 && this.includes(new int[]{75, 76});
    }

    public boolean isPureTripleChow() {
        for (int k = 0; k < 4; ++k) {
            // Pungs are skipped; a chow whose start code is shared by three chows qualifies.
            if (!this.isPungSet(k) && this.chowsAt(this.owner.winLayout[k * 3]) == 3) {
                return this.owner.specialFlags[23] && this.includes(new int[]{24, 69});
            }
        }
        return false;
    }

    public boolean isPureShiftedPungs() {
        for (int tile = 0; tile < 30; ++tile) {
            // A rank of at most 6 keeps tile + 2 in the suit.
            if (tile % 10 <= 6 && this.hasPung(tile) && this.hasPung(tile + 1) && this.hasPung(tile + 2)) {
                return this.owner.specialFlags[24] && this.includes(new int[]{23});
            }
        }
        return false;
    }

    public boolean isUpperTiles() {
        // Ranks 6..8 only; isMiddleTiles and isLowerTiles use 3..5 and 0..2 in the same way.
        return this.owner.specialFlags[25] && this.countTiles(6, 8) == 14 && this.includes(new int[]{36, 76});
    }

    public boolean isMiddleTiles() {
        return this.owner.specialFlags[26] && this.countTiles(3, 5) == 14 && this.includes(new int[]{68, 76});
    }

    public boolean isLowerTiles() {
        return this.owner.specialFlags[27] && this.countTiles(0, 2) == 14 && this.includes(new int[]{37, 76});
    }

    public boolean isPureStraight() {
        for (int suit = 0; suit < 30; suit += 10) {
            // Chows at ranks 0, 3 and 6 of one suit: 123, 456 and 789.
            if (this.hasChow(suit) && this.hasChow(suit + 3) && this.hasChow(suit + 6)) {
                return this.owner.specialFlags[28] && this.includes(new int[]{71, 72});
            }
        }
        return false;
    }

    public boolean isThreeSuitedTerminalChows() {
        int pair = this.owner.winLayout[12];
        // The pair must be suited 5s.
        if (!this.owner.specialFlags[29] || pair >= 30 || pair % 10 != 4) {
            return false;
        }
        for (int suit = 0; suit < 30; suit += 10) {
            // The pair's own suit is skipped; each of the other two suits needs both 123 and 789.
            if (suit != pair / 10 * 10 && (!this.hasChow(suit) || !this.hasChow(suit + 6))) {
                return false;
            }
        }
        return this.includes(new int[]{63, 70, 72, 76});
    }

    public boolean isPureShiftedChows() {
        for (int tile = 0; tile < 30; ++tile) {
            for (int step = 1; step <= 2; ++step) {
                if (tile % 10 + 2 * step <= 6 && this.hasChow(tile) && this.hasChow(tile + step) && this.hasChow(tile + 2 * step)) {
                    return this.owner.specialFlags[30] && this.includes(noFans);
                }
            }
        }
        return false;
    }

    public boolean isAllFives() {
        if (!this.owner.specialFlags[31] || this.owner.winLayout[12] >= 30 || this.owner.winLayout[12] % 10 != 4) {
            return false;
        }
        for (int k = 0; k < 4; ++k) {
            int first = this.owner.winLayout[k * 3];
            int rank = first % 10;
            // A pung must be of 5s, and a chow must start at rank 2, 3 or 4 (345, 456 or 567) to
            // hold a 5; any honor set fails.
            if (first >= 30 || (this.isPungSet(k) ? rank != 4 : rank < 2 || rank > 4)) {
                return false;
            }
        }
        return this.includes(new int[]{68, 76});
    }

    public boolean isTriplePung() {
        for (int rank = 0; rank < 9; ++rank) {
            // A pung of the same rank in all three suits.
            if (this.hasPung(rank) && this.hasPung(rank + 10) && this.hasPung(rank + 20)) {
                return this.owner.specialFlags[32] && this.includes(new int[]{65});
            }
        }
        return false;
    }

    public boolean isThreeConcealedPungs() {
        return this.owner.specialFlags[33] && this.concealedPungs() == 3 && this.includes(new int[]{66});
    }

    public boolean isUpperFour() {
        // Ranks 5..8, the tiles 6 to 9; isLowerFour uses 0..3 in the same way.
        return this.owner.specialFlags[36] && this.countTiles(5, 8) == 14 && this.includes(new int[]{76});
    }

    public boolean isLowerFour() {
        return this.owner.specialFlags[37] && this.countTiles(0, 3) == 14 && this.includes(new int[]{76});
    }

    public boolean isBigThreeWinds() {
        // At least three wind pungs; Big Four Winds and Little Four Winds, which are asked
        // earlier, clear this flag when they hold.
        return this.owner.specialFlags[38] && this.pungsBetween(30, 33) >= 3 && this.includes(noFans);
    }

    public boolean isMixedStraight() {
        // Chows starting at ranks 0, 3 and 6, each in a different suit.
        return this.owner.specialFlags[39] && this.inThreeSuits(0, 3, 6, false) && this.includes(noFans);
    }

    public boolean isReversibleTiles() {
        return this.owner.specialFlags[40] && this.allTilesIn(reversibleTiles) && this.includes(new int[]{75});
    }

    public boolean isMixedTripleChow() {
        for (int rank = 0; rank <= 6; ++rank) {
            if (this.inThreeSuits(rank, rank, rank, false)) {
                return this.owner.specialFlags[41] && this.includes(new int[]{70});
            }
        }
        return false;
    }

    public boolean isMixedShiftedPungs() {
        for (int rank = 0; rank <= 6; ++rank) {
            // Pungs at three consecutive ranks in three suits; rank + 2 stays at most 8.
            if (this.inThreeSuits(rank, rank + 1, rank + 2, true)) {
                return this.owner.specialFlags[42] && this.includes(noFans);
            }
        }
        return false;
    }

    /**
     * Chicken Hand: no other fan holds. The higher checks have been asked already and clear its
     * flag when they hold; the lower ones are asked here with the flags put back afterwards.
     */
    public boolean isChickenHand() {
        if (!this.owner.specialFlags[43]) {
            return false;
        }
        // The includes call in each lower check clears flags, Chicken Hand's own among them, so a
        // snapshot is taken first.
        boolean[] saved = new boolean[this.owner.specialFlags.length];
        System.arraycopy(this.owner.specialFlags, 0, saved, 0, saved.length);
        // A self-drawn win also counts as another fan here, so a Chicken Hand must be won on a
        // discard.
        boolean other = this.isLastTileDraw() || this.isRobbingTheKong() || this.isAllPungs() || this.isHalfFlush() || this.isMixedShiftedChows() || this.isAllTypes() || this.isMeldedHand() || this.isTwoConcealedKongs() || this.isTwoDragonPungs() || this.isOutsideHand() || this.isFullyConcealed() || this.isTwoMeldedKongs() || this.isLastTile() || this.isDragonPung() || this.isConcealedHand() || this.isAllChows() || this.isTileHog() || this.isDoublePung() || this.isTwoConcealedPungs() || this.isConcealedKong() || this.isAllSimples() || this.pureDoubleChowFan() > 0 || this.mixedDoubleChowFan() > 0 || this.isShortStraight() || this.twoTerminalChowsFan() > 0 || this.terminalPungFan() > 0 || this.meldedKongCount() > 0 || this.isOneVoidedSuit() || this.isNoHonors() || this.isClosedWait() || this.isSingleWait() || this.owner.selfDrawn;
        // Restores the flags, undoing every clearing done by the checks just asked, so later asks
        // see them as they were.
        System.arraycopy(saved, 0, this.owner.specialFlags, 0, saved.length);
        return !other;
    }

    /**
     * The winning tile was the last one: the next draw would find the wall run out, by the same
     * rule as takeFromWall. On a self-draw it includes the self-draw point.
     */
    public boolean isLastTileDraw() {
        int seat = this.owner.winnerSeat;
        // On a self-draw, one is added to the winner's count before it is compared with the limit.
        int pending = this.owner.selfDrawn ? 1 : 0;
        // Any one of three limits marks the wall as run out: deck[0] of 10 or less, or a discard
        // count reaching 28 for either seat.
        boolean last = this.owner.deck[0] <= 10 || this.owner.discardPile[0][seat] + pending >= 28 || this.owner.discardPile[0][1 - seat] >= 28;
        return this.owner.specialFlags[45] && last && this.includes(this.owner.selfDrawn ? new int[]{80} : noFans);
    }

    /**
     * Never holds here: the game offers no claim on the tile that turns a pung into a kong.
     */
    public boolean isRobbingTheKong() {
        return false;
    }

    public boolean isAllPungs() {
        // pungCount counts pungs of any code 0..36, which keeps the -1 entries of findPungs out.
        return this.owner.specialFlags[48] && this.pungCount() == 4 && this.includes(noFans);
    }

    public boolean isHalfFlush() {
        return this.owner.specialFlags[49] && this.suitsUsed() == 1 && this.countHonors() > 0 && this.includes(new int[]{75});
    }

    public boolean isMixedShiftedChows() {
        // A rank of at most 4 keeps the last chow's start, rank + 2, at 6 or below.
        for (int rank = 0; rank <= 4; ++rank) {
            if (this.inThreeSuits(rank, rank + 1, rank + 2, false)) {
                return this.owner.specialFlags[50] && this.includes(noFans);
            }
        }
        return false;
    }

    public boolean isAllTypes() {
        // Three suits, plus at least one wind and at least one dragon.
        return this.owner.specialFlags[51] && this.suitsUsed() == 3 && this.countCodes(30, 33) > 0 && this.countCodes(34, 36) > 0 && this.includes(noFans);
    }

    public boolean isMeldedHand() {
        // All four sets open and a discard win; includes 79 Single Wait.
        return this.owner.specialFlags[52] && this.openMelds() == 4 && !this.owner.selfDrawn && this.includes(new int[]{79});
    }

    public boolean isTwoConcealedKongs() {
        return this.owner.specialFlags[53] && this.kongs(this.owner.winnerSeat, -1) == 2 && this.includes(new int[]{66, 67});
    }

    public boolean isTwoDragonPungs() {
        return this.owner.specialFlags[54] && this.pungsBetween(34, 36) >= 2 && this.includes(new int[]{59});
    }

    public boolean isOutsideHand() {
        // The pair must be a terminal or an honor.
        if (!this.owner.specialFlags[55] || !this.isTerminalOrHonor(this.owner.winLayout[12])) {
            return false;
        }
        for (int k = 0; k < 4; ++k) {
            int first = this.owner.winLayout[k * 3];
            // Pungs must be terminals or honors; chows must start at rank 0 or 6 (123 or 789).
            if (this.isPungSet(k) ? !this.isTerminalOrHonor(first) : first % 10 != 0 && first % 10 != 6) {
                return false;
            }
        }
        return this.includes(noFans);
    }

    public boolean isFullyConcealed() {
        // No open melds, though concealed kongs are allowed, and a self-drawn win; includes 62
        // Concealed Hand and 80, the self-draw point.
        return this.owner.specialFlags[56] && this.openMelds() == 0 && this.owner.selfDrawn && this.includes(new int[]{62, 80});
    }

    public boolean isTwoMeldedKongs() {
        // Marker -10 counts melded or added kongs.
        return this.owner.specialFlags[57] && this.kongs(this.owner.winnerSeat, -10) == 2 && this.includes(new int[]{74});
    }

    /**
     * The other three copies of the winning tile are already in sight, in the discards or the
     * exposed melds. On a discard win the winning tile itself still tops the discarder's pile.
     */
    public boolean isLastTile() {
        int tile = this.winningTile();
        // Starting at -1 on a discard win cancels the copy on top of the discarder's pile.
        int seen = this.owner.selfDrawn ? 0 : -1;
        for (int seat = 0; seat < 2; ++seat) {
            // discardPile[0][seat] holds the count, and the tiles sit in slots 1..count.
            for (int i = 1; i <= this.owner.discardPile[0][seat]; ++i) {
                if (this.owner.discardPile[i][seat] == tile) {
                    ++seen;
                }
            }
            // Exposed meld slots are 0..meldCount-1 of handTiles; kong marker slots never match a
            // tile.
            for (int i = 0; i < this.owner.meldCount[seat]; ++i) {
                if (this.owner.handTiles[i][seat] == tile) {
                    ++seen;
                }
            }
        }
        // Example: a discard win with the tile three times in the discards, the claimed copy
        // included, and once in a meld gives -1 + 3 + 1 = 3, so the fan holds.
        return this.owner.specialFlags[58] && seen >= 3 && this.includes(noFans);
    }

    public boolean isDragonPung() {
        return this.owner.specialFlags[59] && this.pungsBetween(34, 36) >= 1 && this.includes(noFans);
    }

    public boolean isConcealedHand() {
        return this.owner.specialFlags[62] && this.openMelds() == 0 && !this.owner.selfDrawn && this.includes(noFans);
    }

    public boolean isAllChows() {
        // Four chows and a suited pair.
        return this.owner.specialFlags[63] && this.owner.countChows() == 4 && this.owner.winLayout[12] < 30 && this.includes(new int[]{76});
    }

    public boolean isTileHog() {
        for (int tile = 0; tile <= 36; ++tile) {
            // A kong fills only three slots of winLayout, so four copies there means the fourth is
            // in another set or the pair.
            if (this.countCodes(tile, tile) == 4) {
                return this.owner.specialFlags[64] && this.includes(noFans);
            }
        }
        return false;
    }

    public boolean isDoublePung() {
        for (int rank = 0; rank < 9; ++rank) {
            // Counts the suits that hold a pung of this rank.
            int suits = (this.hasPung(rank) ? 1 : 0) + (this.hasPung(rank + 10) ? 1 : 0) + (this.hasPung(rank + 20) ? 1 : 0);
            if (suits >= 2) {
                return this.owner.specialFlags[65] && this.includes(noFans);
            }
        }
        return false;
    }

    public boolean isTwoConcealedPungs() {
        return this.owner.specialFlags[66] && this.concealedPungs() >= 2 && this.includes(noFans);
    }

    public boolean isConcealedKong() {
        // Marker -1 counts concealed kongs only.
        return this.owner.specialFlags[67] && this.kongs(this.owner.winnerSeat, -1) >= 1 && this.includes(noFans);
    }

    public boolean isAllSimples() {
        // Ranks 1..7 only: no terminals and no honors.
        return this.owner.specialFlags[68] && this.countTiles(1, 7) == 14 && this.includes(new int[]{76});
    }

    /**
     * Fans for Pure Double Chow: two identical chows.
     */
    public int pureDoubleChowFan() {
        return this.chowPairFans(69);
    }

    /**
     * Fans for Mixed Double Chow: two chows of the same ranks in two suits.
     */
    public int mixedDoubleChowFan() {
        return this.chowPairFans(70);
    }

    public boolean isShortStraight() {
        // Short Straight, 71: two chows of one suit whose starts are three ranks apart.
        return this.chowPairFans(71) > 0;
    }

    /**
     * Fans for Two Terminal Chows: 123 and 789 of the same suit.
     */
    public int twoTerminalChowsFan() {
        return this.chowPairFans(72);
    }

    /**
     * Fans for Pung of Terminals or Honors: one for each pung of 1s, 9s or a wind. Dragon pungs
     * score as Dragon Pung instead, and with three wind pungs the winds' fan includes theirs.
     */
    public int terminalPungFan() {
        int[] pungs = this.owner.findPungs();
        int fan = 0;
        for (int i = 0; i < 4; ++i) {
            // With three or more wind pungs, only suited terminal pungs (codes below 30) count;
            // otherwise winds count too (codes below 34). Dragons never count. Example: pungs 0,
            // 31 and 35 with one wind pung give 2.
            if (pungs[i] != -1 && this.isTerminalOrHonor(pungs[i]) && pungs[i] < (this.pungsBetween(30, 33) >= 3 ? 30 : 34)) {
                ++fan;
            }
        }
        // Returns the number of such pungs, or 0 when the flag is cleared.
        return this.owner.specialFlags[73] && fan > 0 && this.includes(noFans) ? fan : 0;
    }

    public int meldedKongCount() {
        // Each melded kong scores one fan.
        int count = this.kongs(this.owner.winnerSeat, -10);
        return this.owner.specialFlags[74] && count > 0 && this.includes(noFans) ? count : 0;
    }

    public boolean isOneVoidedSuit() {
        return this.owner.specialFlags[75] && this.suitsUsed() == 2 && this.includes(noFans);
    }

    public boolean isNoHonors() {
        return this.owner.specialFlags[76] && this.countHonors() == 0 && this.includes(noFans);
    }

    /**
     * Closed Wait: the winning tile was the only one the hand waited for, and it fills the middle
     * of a concealed chow.
     */
    public boolean isClosedWait() {
        int tile = this.winningTile();
        // Only the concealed sets, from exposedSets up, are searched, and only a chow's middle
        // slot k * 3 + 1 can match.
        for (int k = this.exposedSets(); k < 4; ++k) {
            if (!this.isPungSet(k) && this.owner.winLayout[k * 3 + 1] == tile) {
                return this.owner.specialFlags[78] && this.waitCount() == 1 && this.includes(noFans);
            }
        }
        return false;
    }

    /**
     * Single Wait: the winning tile was the only one the hand waited for, and it pairs with a tile
     * held alone.
     */
    public boolean isSingleWait() {
        return this.owner.specialFlags[79] && this.owner.winLayout[12] == this.winningTile() && this.waitCount() == 1 && this.includes(noFans);
    }

    /**
     * Clears the flags of the fans given, and of Chicken Hand, which no other fan goes with.
     */
    private boolean includes(int[] fans) {
        for (int i = 0; i < fans.length; ++i) {
            // Each entry of fans is a flag index from the official list.
            this.owner.specialFlags[fans[i]] = false;
        }
        this.owner.specialFlags[43] = false;
        // Always true, so when placed last in an && chain it runs only after every test before it
        // has held.
        return true;
    }

    private int winningTile() {
        // heldTile on a self-draw, candidateTile on a discard win.
        return this.owner.selfDrawn ? this.owner.heldTile : this.owner.candidateTile;
    }

    private int handTile(int slot) {
        return this.owner.handTiles[slot][this.owner.winnerSeat];
    }

    private int handCount(int tile) {
        int count = 0;
        for (int i = 0; i < 14; ++i) {
            if (this.handTile(i) == tile) {
                ++count;
            }
        }
        return count;
    }

    private int exposedSets() {
        // meldCount counts slots, three for each exposed set.
        return this.owner.meldCount[this.owner.winnerSeat] / 3;
    }

    /**
     * Kongs among the seat's exposed melds: marker -1 counts concealed ones, -10 melded or added
     * ones, and 0 both.
     */
    private int kongs(int seat, int marker) {
        int count = 0;
        for (int i = 0; i < this.owner.meldCount[seat]; i += 3) {
            // In each exposed set, a -1 in the first slot marks a concealed kong and a -10 in the
            // second slot a melded one.
            boolean concealed = this.owner.handTiles[i][seat] == -1;
            boolean melded = this.owner.handTiles[i + 1][seat] == -10;
            // Any marker other than -1 and -10 counts both kinds.
            if (marker == -1 ? concealed : (marker == -10 ? melded : concealed || melded)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Exposed melds that were claimed or shown; a concealed kong keeps the hand concealed.
     */
    private int openMelds() {
        return this.exposedSets() - this.kongs(this.owner.winnerSeat, -1);
    }

    private boolean isPungSet(int k) {
        int[] layout = this.owner.winLayout;
        // Compares set k of winLayout; a kong's three slots also compare equal.
        return layout[k * 3] == layout[k * 3 + 1] && layout[k * 3 + 1] == layout[k * 3 + 2];
    }

    private int pungCount() {
        return this.pungsBetween(0, 36);
    }

    private int pungsBetween(int low, int high) {
        int[] pungs = this.owner.findPungs();
        int count = 0;
        for (int i = 0; i < 4; ++i) {
            // A low of 0 or more keeps the -1 entries of findPungs out.
            if (pungs[i] >= low && pungs[i] <= high) {
                ++count;
            }
        }
        return count;
    }

    private boolean hasPung(int tile) {
        return this.pungsBetween(tile, tile) > 0;
    }

    private int chowsAt(int first) {
        int[] chows = this.owner.findChows();
        int count = 0;
        // Only the first countChows() entries of findChows are read.
        for (int i = 0; i < this.owner.countChows(); ++i) {
            if (chows[i] == first) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Fans of one two-chow kind: 69 Pure Double Chow, 70 Mixed Double Chow, 71 Short Straight or
     * 72 Two Terminal Chows. By the account-once rule, with the kinds asked from 69 up, two chows
     * count together only when one of them has not been counted yet. A three-chow fan that holds
     * has counted its three, and the pairs among them are included in it or can't be formed, so
     * one pair with the fourth chow is left.
     */
    private int chowPairFans(int kind) {
        int[] chows = this.owner.findChows();
        boolean[] counted = new boolean[4];
        // Asking these checks also clears the flags they include, so a kind covered by a
        // three-chow fan finds its own flag false below. left is the number of pairs that may
        // still be counted.
        int left = this.isPureTripleChow() || this.isPureStraight() || this.isPureShiftedChows() || this.isMixedStraight() || this.isMixedTripleChow() || this.isMixedShiftedChows() ? 1 : 3;
        int fan = 0;
        // Lower kinds are replayed first so their pairs mark chows as counted; fan is reset for
        // each kind, so only the asked kind's count is returned.
        for (int k = 69; k <= kind; ++k) {
            fan = 0;
            for (int i = 0; i < this.owner.countChows(); ++i) {
                for (int j = i + 1; j < this.owner.countChows(); ++j) {
                    int a = chows[i];
                    int b = chows[j];
                    // Kind 69 needs the same start; 70 the same rank in another suit; 71 the same
                    // suit with starts three apart; 72 the same suit with starts six apart.
                    boolean pair = k == 69 ? a == b : (k == 70 ? a % 10 == b % 10 && a / 10 != b / 10 : a / 10 == b / 10 && Math.abs(a - b) == (k == 71 ? 3 : 6));
                    // Example for kind 70 with chows at 10, 10 and 20: kind 69 counts pair (0,1);
                    // kind 70 then counts (0,2) because chow 2 is new, and skips (1,2) because
                    // both are counted, returning 1.
                    if (this.owner.specialFlags[k] && pair && left > 0 && (!counted[i] || !counted[j])) {
                        counted[i] = true;
                        counted[j] = true;
                        --left;
                        ++fan;
                    }
                }
            }
        }
        // includes(noFans) here clears only Chicken Hand.
        return fan > 0 && this.includes(noFans) ? fan : 0;
    }

    private boolean hasChow(int first) {
        return this.chowsAt(first) > 0;
    }

    /**
     * Sets at ranks a, b and c (0-based), each in a different suit: pungs or chows.
     */
    private boolean inThreeSuits(int a, int b, int c, boolean pungs) {
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                // For distinct i and j in 0..2, 3 - i - j is the third suit, and the two loops try
                // all six orderings. Example: i 2 and j 0 give k 1.
                int k = 3 - i - j;
                if (i != j && k >= 0 && k < 3 && k != i && k != j) {
                    boolean found = pungs ? this.hasPung(i * 10 + a) && this.hasPung(j * 10 + b) && this.hasPung(k * 10 + c) : this.hasChow(i * 10 + a) && this.hasChow(j * 10 + b) && this.hasChow(k * 10 + c);
                    if (found) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pungs of the concealed part, and concealed kongs. A pung finished by a discard counts as
     * exposed unless the winning tile could sit in a concealed chow or the pair instead.
     */
    private int concealedPungs() {
        int count = this.kongs(this.owner.winnerSeat, -1);
        int tile = this.winningTile();
        // The winning tile could instead have completed the pair.
        boolean elsewhere = this.owner.winLayout[12] == tile;
        for (int k = this.exposedSets(); k < 4; ++k) {
            int first = this.owner.winLayout[k * 3];
            // It could also have filled a concealed chow that covers its code.
            if (!this.isPungSet(k) && tile >= first && tile <= first + 2) {
                elsewhere = true;
            }
        }
        for (int k = this.exposedSets(); k < 4; ++k) {
            // A concealed pung counts on a self-draw, when it is not of the winning tile, or when
            // the winning tile could have gone elsewhere. Example: a discard 7 won with a
            // concealed pung of 7 and a chow 5, 6, 7 sets elsewhere, so the pung counts.
            if (this.isPungSet(k) && (this.owner.selfDrawn || this.owner.winLayout[k * 3] != tile || elsewhere)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Tiles of the winning hand with codes low..high.
     */
    private int countCodes(int low, int high) {
        int count = 0;
        for (int i = 0; i < 14; ++i) {
            if (this.owner.winLayout[i] >= low && this.owner.winLayout[i] <= high) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Suited tiles of the winning hand whose rank, code % 10, is low..high.
     */
    private int countTiles(int low, int high) {
        int count = 0;
        for (int i = 0; i < 14; ++i) {
            int tile = this.owner.winLayout[i];
            // Honors, codes 30 and up, are never counted.
            if (tile < 30 && tile % 10 >= low && tile % 10 <= high) {
                ++count;
            }
        }
        return count;
    }

    private int countHonors() {
        return this.countCodes(30, 36);
    }

    private int suitsUsed() {
        int suits = 0;
        for (int suit = 0; suit < 30; suit += 10) {
            // A suit is in use when any code from its base to base + 8 is held.
            if (this.countCodes(suit, suit + 8) > 0) {
                ++suits;
            }
        }
        return suits;
    }

    private boolean allTilesIn(int[] codes) {
        int count = 0;
        for (int i = 0; i < codes.length; ++i) {
            count += this.countCodes(codes[i], codes[i]);
        }
        // The lists repeat no code, so a total of 14 means every tile is in the list.
        return count == 14;
    }

    private boolean isTerminalOrHonor(int tile) {
        // Honors count whatever their rank; suited tiles count only at ranks 0 and 8.
        return tile >= 30 || tile % 10 == 0 || tile % 10 == 8;
    }

    /**
     * How many tile codes would have finished the winner's concealed tiles in place of the
     * winning tile.
     */
    private int waitCount() {
        int seat = this.owner.winnerSeat;
        int[] counts = new int[37];
        // Slots from meldCount to 13 are the concealed tiles, the winning tile included.
        for (int i = this.owner.meldCount[seat]; i <= 13; ++i) {
            ++counts[this.owner.handTiles[i][seat]];
        }
        // Removing the winning tile leaves the 13 tiles held before the win.
        --counts[this.winningTile()];
        int waits = 0;
        for (int tile = 0; tile <= 36; ++tile) {
            // Codes 9, 19 and 29 are not tiles.
            if (tile % 10 != 9) {
                // Each candidate is added, tested and removed again, so counts ends unchanged.
                ++counts[tile];
                if (FanCalculator.formsSets(counts, false)) {
                    ++waits;
                }
                --counts[tile];
            }
        }
        return waits;
    }

    private static boolean formsSets(int[] counts, boolean pairTaken) {
        int tile = 0;
        // The lowest held code must belong to a set that starts with it, so trying a pair, a pung
        // and a chow there covers every split.
        while (tile <= 36 && counts[tile] == 0) {
            ++tile;
        }
        if (tile > 36) {
            // Once all tiles are used, the split succeeds only if exactly one pair was taken.
            return pairTaken;
        }
        boolean found = false;
        if (!pairTaken && counts[tile] >= 2) {
            counts[tile] -= 2;
            // Each try changes counts and restores it after the recursive call, so the caller's
            // array is left unchanged.
            found = FanCalculator.formsSets(counts, true);
            counts[tile] += 2;
        }
        if (!found && counts[tile] >= 3) {
            counts[tile] -= 3;
            found = FanCalculator.formsSets(counts, pairTaken);
            counts[tile] += 3;
        }
        // Chows are tried only for suited tiles of rank 6 or below, so tile + 2 stays in the suit.
        // Example: for codes 0, 0, 1, 2, 3 the pair of 0 leaves 1, 2, 3, which the chow takes,
        // giving true.
        if (!found && tile < 30 && tile % 10 <= 6 && counts[tile + 1] > 0 && counts[tile + 2] > 0) {
            --counts[tile];
            --counts[tile + 1];
            --counts[tile + 2];
            found = FanCalculator.formsSets(counts, pairTaken);
            ++counts[tile];
            ++counts[tile + 1];
            ++counts[tile + 2];
        }
        return found;
    }
}
