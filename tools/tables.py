"""Writes the table data: src/main/resources/12 (AI and hand tables), 13 (table sheets) and 1 (names).

Sheets of 13: 0..2 quick play cash by difficulty slot, 3..5 quick play tournaments by slot, 6..11
career cash (PokerCanvas.levelTable rows), 12..17 career tournaments (PokerCanvas.cardTable rows),
18 the heads-up ladder. Run: python3 tools/tables.py (seeded, so the output is always the same).
"""
import random

import archive

# ---------------------------------------------------------------- /12

# One row per betting round (0 pre-flop, 1 flop, 2 turn, 3 river), read by Item.decide:
#   0 call   pre-flop: win % (heads-up odds) needed to call; later: equity points added to the pot odds
#   1 bet    strength needed to bet (or raise the big blind's option) when nothing is owed
#   2 raise  strength needed to raise
#   3 step   added to the call and raise needs for each bet or raise already made in the round
#   4 crowd  pre-flop: tenths of a win % taken off the hand for each opponent beyond the first;
#            later: the least heads-up win % of the hands the simulation deals the opponents
#            (they played on after the flop was dealt)
#   5 bet %  size of a bet in percent of the pot
#   6 raise % size of a raise in percent of the pot after calling
#   7 all-in win % (pre-flop heads-up odds, later the equity) at which the stack may go in
# Pre-flop strengths are heads-up win percentages; later ones are equity times (opponents + 1),
# so 100 is a fair share of the pot. After the flop a call needs a third of the step in equity
# for each bet or raise made, as betting shows strength.
ACTIONS = [
    [48, 52, 56, 6, 15, 100, 100, 74],
    [0, 125, 165, 30, 45, 60, 100, 85],
    [2, 130, 170, 30, 45, 65, 100, 85],
    [4, 135, 175, 35, 45, 70, 100, 88],
]

# Blind levels: small blind, big blind, hands played before the next level (0: the last level).
BLINDS = [
    (10, 20), (15, 30), (25, 50), (50, 100), (75, 150), (100, 200), (150, 300), (200, 400),
    (300, 600), (400, 800), (500, 1000), (750, 1500), (1000, 2000), (1500, 3000), (2000, 4000),
    (3000, 6000), (5000, 10000), (7500, 15000), (10000, 20000), (15000, 30000), (20000, 40000),
    (30000, 60000), (50000, 100000), (75000, 150000), (100000, 200000),
]
HANDS_PER_LEVEL = 10

# Playing styles, four signed bytes a row, read by GameFlags.createStrategy: tightness (win %
# added to every need), aggression (0..100), bluffing (percent), skill (0..100: how exactly the
# hand is judged). Rows 0..7 are the generic styles, rows 8..18 the named opponents 0..10.
STYLES = [
    (0, 50, 8, 60),     # balanced
    (6, 20, 2, 55),     # rock
    (4, 75, 8, 75),     # tight and aggressive
    (-7, 20, 3, 40),    # calling station
    (-5, 80, 15, 60),   # loose and aggressive
    (-9, 95, 30, 35),   # maniac
    (8, 15, 0, 45),     # timid
    (1, 60, 20, 70),    # tricky
    (-4, 40, 10, 45),   # named 0
    (5, 30, 5, 50),     # named 1
    (-6, 70, 20, 50),   # named 2
    (2, 60, 10, 60),    # named 3
    (6, 80, 6, 65),     # named 4
    (-8, 30, 5, 55),    # named 5
    (0, 90, 25, 70),    # named 6
    (3, 50, 12, 75),    # named 7
    (-2, 65, 18, 80),   # named 8
    (3, 70, 10, 85),    # named 9
    (2, 75, 15, 95),    # named 10
]


def popcount(m):
    return bin(m).count('1')


def top_bit(m):
    return m.bit_length() - 1 if m else -1


def straight_top(m):
    """The top rank (0 = deuce .. 12 = ace) of the highest straight in a 13-bit rank mask, or -1."""
    for top in range(12, 3, -1):
        run = 0x1F << (top - 4)
        if m & run == run:
            return top
    wheel = 0x100F  # A, 2, 3, 4, 5
    return 3 if m & wheel == wheel else -1


def flush_suit(packed):
    """The suit with five or more cards from counts packed three bits a suit, or -1."""
    for s in range(4):
        if (packed >> (3 * s)) & 7 >= 5:
            return s
    return -1


def pair_code(quads, trips, pairs):
    if quads:
        return 8
    if trips >= 2 or trips and pairs:
        return 7
    if trips:
        return 4
    if pairs >= 2:
        return 3
    return 2 if pairs else 1


RANK_DATA = [popcount(m) for m in range(8192)]
KICKER_DATA = [top_bit(m) for m in range(8192)]
STRAIGHT_DATA = [straight_top(m) for m in range(8192)]
FLUSH_DATA = [flush_suit(p) for p in range(4096)]
PAIR_DATA = [pair_code(q, t, p) for q in range(2) for t in range(3) for p in range(4)]


def evaluate(cards):
    """A comparable value of the best five of cards (codes rank * 4 + suit), as GameFlags does it."""
    m = [0, 0, 0, 0]
    suits = [0, 0, 0, 0]
    packed = 0
    for c in cards:
        r, s = c >> 2, c & 3
        bit = 1 << r
        for k in (2, 1, 0):
            if m[k] & bit:
                m[k + 1] |= bit
                break
        else:
            m[0] |= bit
        suits[s] |= bit
        packed += 1 << (3 * s)
    fs = FLUSH_DATA[packed]
    if fs >= 0 and STRAIGHT_DATA[suits[fs]] >= 0:
        return (9, STRAIGHT_DATA[suits[fs]])
    m1, m2, m3, m4 = m
    code = PAIR_DATA[min(RANK_DATA[m4], 1) * 12 + min(RANK_DATA[m3 & ~m4], 2) * 4 + min(RANK_DATA[m2 & ~m3], 3)]
    if code < 6 and fs >= 0:
        return (6,) + tops(suits[fs], 5)
    if code < 5 and STRAIGHT_DATA[m1] >= 0:
        return (5, STRAIGHT_DATA[m1])
    if code == 8:
        q = top_bit(m4)
        return (8, q, top_bit(m1 & ~(1 << q)))
    if code == 7:
        t = top_bit(m3)
        return (7, t, top_bit(m2 & ~(1 << t)))
    if code == 4:
        t = top_bit(m3)
        return (4, t) + tops(m1 & ~(1 << t), 2)
    if code == 3:
        p1 = top_bit(m2)
        p2 = top_bit(m2 & ~(1 << p1))
        return (3, p1, p2) + tops(m1 & ~(1 << p1) & ~(1 << p2), 1)
    if code == 2:
        p = top_bit(m2)
        return (2, p) + tops(m1 & ~(1 << p), 3)
    return (1,) + tops(m1, 5)


def tops(mask, n):
    out = ()
    for _ in range(n):
        t = top_bit(mask)
        out += (t,)
        mask &= ~(1 << t)
    return out


def win_odds(trials=3000, seed=2008):
    """13 x 13 win percentages of a starting hand against one random hand, by a seeded Monte Carlo:
    [high][low] suited, [low][high] offsuit, [r][r] a pair (ties count half)."""
    rnd = random.Random(seed)
    table = [[0] * 13 for _ in range(13)]
    for hi in range(13):
        for lo in range(13):
            if hi >= lo:
                a, b = hi * 4, lo * 4 + (0 if hi > lo else 1)
            else:
                a, b = lo * 4, hi * 4 + 1
            rest = [c for c in range(52) if c not in (a, b)]
            score = 0
            for _ in range(trials):
                d = rnd.sample(rest, 7)
                board = d[:5]
                mine = evaluate([a, b] + board)
                theirs = evaluate(d[5:] + board)
                score += 2 if mine > theirs else 1 if mine == theirs else 0
            table[hi][lo] = int(round(score * 50.0 / trials))
    return table


def write_12():
    blinds = []
    for i, (sb, bb) in enumerate(BLINDS):
        blinds += [sb, bb, HANDS_PER_LEVEL if i < len(BLINDS) - 1 else 0]
    styles = [v for row in STYLES for v in row]
    archive.write('12', [
        archive.int_table(ACTIONS),
        archive.byte_table(win_odds()),
        archive.byte_array([]),
        archive.int_array(blinds),
        archive.byte_array(RANK_DATA),
        archive.byte_array(KICKER_DATA),
        archive.byte_array(STRAIGHT_DATA),
        archive.byte_array(FLUSH_DATA),
        archive.byte_array(PAIR_DATA),
        archive.byte_array(styles),
    ])


# ---------------------------------------------------------------- /13

# Which seats n opponents take (seat 0 is the human's, bottom centre).
SPREAD = {1: [4], 2: [3, 5], 3: [2, 4, 6], 4: [1, 3, 5, 7], 5: [1, 3, 4, 5, 7],
          6: [1, 2, 3, 5, 6, 7], 7: [1, 2, 3, 4, 5, 6, 7], 8: [1, 2, 3, 4, 5, 6, 7, 8]}


def sheet(rnd, opponents, named, levels, stacks, blinds, human, first_level=0, seats=None):
    """A table sheet. Layout (little-endian): byte seat count (9), byte first blind level (blinds
    that rise), int small blind, int big blind (fixed blinds not given by the game), int the
    human's stack in big blinds, then per seat 7 bytes: kind (-1 empty), style, level, int stack
    in big blinds. named: kinds 0..10 seated first; the others are generic kinds 11/12."""
    seats = seats or SPREAD[opponents]
    rows = [(-1, 0, 0, 0)] * 9
    kinds = list(named) + [11 + (i % 2) for i in range(opponents - len(named))]
    rnd.shuffle(kinds)
    for seat, kind in zip(seats, kinds):
        if kind in (11, 12):
            style = rnd.randrange(8 if kind == 11 else 6)
            level = rnd.randint(*levels)
        else:
            style, level = -1, 0
        rows[seat] = (kind, style, level, rnd.randint(*stacks))
    out = bytearray([9, first_level])
    out += blinds[0].to_bytes(4, 'little') + blinds[1].to_bytes(4, 'little')
    out += human.to_bytes(4, 'little')
    for kind, style, level, stack in rows:
        out += bytes([kind & 0xFF, style & 0xFF, level & 0xFF]) + stack.to_bytes(4, 'little')
    return list(out)


# Career cash rows of PokerCanvas.levelTable: opponents, min and max buy-in, small and big blind.
LEVELS = [(4, 200, 1000, 5, 10), (5, 600, 3000, 15, 30), (7, 30000, 60000, 150, 300),
          (8, 40000, 80000, 200, 400), (8, 60000, 1020000, 300, 600), (8, 50000, 2000000, 500, 1000)]


def write_13():
    rnd = random.Random(13)
    sheets = []
    # 0..2 quick play cash by difficulty slot (the game gives the blinds).
    for named, levels in [((), (0, 3)), ((1,), (3, 6)), ((5, 8), (6, 9))]:
        sheets.append(sheet(rnd, 8, named, levels, (60, 150), (10, 20), 100))
    # 3..5 quick play tournaments by slot: blinds rise from level 0, everybody 1500 chips.
    for named, levels in [((), (0, 3)), ((3,), (3, 6)), ((6, 2), (6, 9))]:
        sheets.append(sheet(rnd, 8, named, levels, (75, 75), (10, 20), 75))
    # 6..11 career cash tables: stacks between the level's buy-ins.
    named_cash = [(), (0,), (1,), (4, 2), (5, 7), (8, 9)]
    for i, (n, low, high, sb, bb) in enumerate(LEVELS):
        levels = (i, min(9, i + 3))
        sheets.append(sheet(rnd, n, named_cash[i], levels, (low // bb, high // bb), (sb, bb), low // bb))
    # 12..17 career tournaments (PokerCanvas.cardTable): opponents, rising or fixed blinds.
    tours = [(1, (), (0, 2), 50, (10, 20), 0), (2, (0,), (1, 3), 75, (10, 20), 0),
             (3, (2,), (3, 5), 50, (50, 100), 0), (5, (3, 6), (4, 7), 100, (50, 100), 3),
             (3, (7,), (6, 8), 100, (200, 400), 0), (4, (9, 10), (7, 9), 100, (500, 1000), 0)]
    for n, named, levels, stack, blinds, first in tours:
        sheets.append(sheet(rnd, n, named, levels, (stack, stack), blinds, stack, first))
    # 18 the heads-up ladder: the opponent in seat 0 (the game seats its own kind there), the
    # human in seat 1, blinds rising from level 0, 1500 chips each.
    sheets.append(sheet(rnd, 1, (10,), (0, 0), (75, 75), (10, 20), 75, 0, seats=[0]))
    archive.write('13', [archive.byte_array(s) for s in sheets])


# ---------------------------------------------------------------- /1

NAMES = ['Abby', 'Boris', 'Carla', 'Dmitri', 'Elena', 'Frank', 'Greta', 'Hugo', 'Ines', 'Jack',
         'Kira', 'Lars', 'Mona', 'Nils', 'Olga', 'Pablo', 'Quinn', 'Rosa', 'Sven', 'Tina',
         'Ugo', 'Vera', 'Walt', 'Xena', 'Yuri', 'Zoe', 'Amos', 'Bea', 'Cyril', 'Dora',
         'Emil', 'Fay', 'Gus', 'Hana', 'Ivan', 'Jade', 'Karl', 'Lena', 'Milo', 'Nora',
         'Oscar', 'Pia', 'Rex', 'Sara', 'Theo', 'Uma', 'Vic', 'Wanda']
NAME_SIZE = 16


def write_1():
    """Entry 0: int record count, int record size, then the generic opponents' names, each
    zero-padded ASCII."""
    data = len(NAMES).to_bytes(4, 'little') + NAME_SIZE.to_bytes(4, 'little')
    for n in NAMES:
        data += n.encode('ascii').ljust(NAME_SIZE, b'\0')
    archive.write('1', [data])


if __name__ == '__main__':
    write_1()
    write_13()
    write_12()
