"""Writes src/main/resources/EN, the English strings (see Resources.loadStrings).

Entry 0 holds the texts every screen shares, entry 1 the table's (loadStrings part 2) and entry 2
the menus' (part 4): some ids mean one text on the table and another in the menus.
"""
import struct

import archive

SHARED = {
    0: "HOLD'EM POKER",
    118: 'ROYAL FLUSH', 119: 'STRAIGHT FLUSH', 120: 'FOUR OF A KIND', 121: 'FULL HOUSE', 122: 'FLUSH',
    123: 'STRAIGHT', 124: 'THREE OF A KIND', 125: 'TWO PAIR', 126: 'ONE PAIR', 127: 'HIGH CARD',
    128: 'SELECT', 129: 'OK', 130: 'INFO', 131: 'NEXT', 132: 'MENU', 133: 'BACK', 134: 'SKIP', 135: 'OK',
    136: 'YES', 137: 'NO',
    138: 'Turn the sound on?',
    139: 'Touch the screen or press a key',
    140: 'YOU',
    141: 'Type a name first.',
    142: 'Delete the profile %p?',
    143: 'Continue your saved game at this table?',
    144: '$%P to %w with %h',
    145: '$%P to %w',
    146: 'Leave the game?',
    147: 'Quit to the main menu?',
    148: 'VENUES OPEN',
    149: 'EASY', 150: 'MEDIUM', 151: 'HARD',
    155: 'ON', 156: 'OFF',
    157: 'Profile deleted.',
}

TABLE = {
    1: 'Heads-up ladder: beat eight players in a row, one at a time.',
    2: 'Meet the players at your table.',
    5: 'Hold 0 or touch to look',
    6: 'FLOP', 7: 'TURN', 8: 'RIVER', 9: 'SHOWDOWN',
    10: 'BET', 11: 'RAISE', 12: 'CALL', 13: 'CHECK', 14: 'FOLD', 15: 'ALL-IN', 16: 'POT',
    18: 'MIN', 19: 'MAX', 21: 'STEP',
    23: 'BLINDS $%S/$%B',
    37: 'Fold although you could check?',
    38: 'Go all-in?',
    71: 'GAME MENU', 72: 'RESUME', 75: 'SOUND', 76: 'HELP', 77: 'STANDINGS', 78: 'EXIT GAME',
    85: 'YES', 86: 'NO',
    160: 'FROM', 161: 'PLAYS', 162: 'LIKES', 163: 'WATCH FOR',
    230: 'YOUR CHIPS',
    235: 'Your game is over. Result: $%m.',
    236: 'The ladder ends here for you. Try again!',
    237: 'You are out of chips. Hands played: %1.',
    238: 'WINNINGS', 239: 'BANKROLL BEFORE', 240: 'BANKROLL NOW',
    241: 'YOU WIN!', 242: 'GAME OVER',
    243: 'New tables are open on the map!',
    244: 'New venues are open!',
    245: 'You took every chip on the table!',
    246: 'SUMMARY', 247: 'STANDINGS',
    249: 'QUIT TO MENU',
    250: 'BLINDS UP!',
}

# The opponents' bios: name, then the four rows of the introduction, then a summary.
BIOS = [
    ('ANNA', 'the harbour', 'tight and patient', 'quiet tables', 'a sudden raise on the river',
     'Anna waits for good cards. When she raises, believe her.'),
    ('BORIS', 'the mountains', 'loose and loud', 'big pots', 'bluffs when the pot is small',
     'Boris plays too many hands. Let him pay to see your strong ones.'),
    ('CARLA', 'the old town', 'careful', 'counting chips', 'folds to pressure',
     'Carla gives up when you push. Bet when she checks.'),
    ('DEXTER', 'the riverboat', 'tricky', 'slow play', 'checks his best hands',
     'Dexter sets traps. A check from him can hide a monster.'),
    ('ELENA', 'the desert', 'aggressive', 'raising', 'raises with anything pre-flop',
     'Elena raises often. Call her down with a good pair.'),
    ('FRANK', 'the docks', 'steady', 'calling', 'rarely folds once he calls',
     'Frank calls too much. Do not bluff him, just bet your good hands.'),
    ('GRETA', 'the north', 'solid', 'position', 'plays more hands on the button',
     'Greta uses her position well. Be careful when she acts last.'),
    ('HUGO', 'the south', 'wild', 'all-ins', 'moves all-in with draws',
     'Hugo loves to gamble. Wait for a hand and let him come to you.'),
    ('IRIS', 'the city', 'sharp', 'reading players', 'changes gear without warning',
     'Iris adapts fast. Mix your play so she cannot read you.'),
    ('JACK', 'the casino', 'experienced', 'long nights', 'a bet that is just a bit too big',
     'Jack has seen it all. He folds bad hands and punishes mistakes.'),
    ('THE KING', 'everywhere', 'the best there is', 'winning', 'nothing: he hides it all',
     'The King is the last player of the ladder. Beat him to be champion.'),
]
for k, bio in enumerate(BIOS):
    for i in range(5):
        TABLE[164 + 5 * k + i] = bio[i]
    TABLE[219 + k] = bio[5]

MENU = {
    3: 'QUICK PLAY', 4: 'CAREER', 5: 'HEADS-UP LADDER', 6: 'OPTIONS',
    7: 'MORE GAMES', 8: 'MORE GAMES', 9: 'MORE GAMES',
    10: 'HELP', 11: 'ABOUT', 12: 'EXIT', 13: 'PROFILES', 14: 'NEW PROFILE', 15: 'DELETE PROFILE',
    16: 'PLAYER', 17: 'STATISTICS', 18: 'RECORDS', 19: 'START CAREER', 20: 'PLAY', 21: 'CHARACTER',
    22: 'BEST HAND', 23: 'BIGGEST POT WON', 24: 'BIGGEST LOSS',
    27: 'SOUND',
    32: 'HOW TO PLAY', 33: 'CONTROLS', 34: 'POKER WORDS', 35: 'HAND RANKINGS', 36: 'TIPS',
    37: 'TIP ', 38: 'NEXT TIP', 39: 'PAGE ', 40: 'NEXT PAGE',
    41: 'CHOOSE A PROFILE',
    158: 'ENTER YOUR NAME', 159: 'DONE',
    163: 'BLINDS', 164: 'OPPONENTS', 167: 'CASH GAME', 168: 'TOURNAMENT',
    170: 'CASH TABLE', 171: 'TOURNAMENT',
    185: 'LANGUAGE',
    186: 'THE GARAGE', 187: 'DOWNTOWN CLUB', 188: 'RIVERBOAT', 189: 'DESERT CASINO',
    190: 'HARBOUR HOTEL', 191: 'MOUNTAIN LODGE', 192: 'GRAND CASINO',
    193: 'SHOWDOWN RATE', 194: 'WIN RATE', 195: 'GAMES', 196: 'PERCENT / 10',
    198: 'NO RECORD YET',
    215: 'You have beaten the best. You are the champion of every table!',
    216: 'CONGRATULATIONS!',
    217: 'Thank you for playing!', 218: 'TABLE ENTRY',
    219: 'Win chips at the tables to raise your bankroll.',
    220: 'BANKROLL NEEDED: $',
    221: 'MINIMUM BUY-IN', 222: 'MAXIMUM BUY-IN', 223: 'BANKROLL', 224: 'CHOOSE YOUR BUY-IN',
    225: 'Your bankroll is too small for this table. Win a tournament first.',
    265: 'CAREER HISTORY', 266: 'NO DATA YET',
    152: ('Texas hold\'em. Every player gets two cards of his own. Five cards are dealt face up '
          'in the middle for everybody: three at once (the flop), then one (the turn) and one more '
          '(the river). Before the flop and after each new card the players bet in turn. You make '
          'the best hand of five cards out of your two and the five in the middle. The player '
          'with the best hand at the showdown, or the last one who did not fold, wins the pot.\n'
          'Before each hand the two players after the dealer button put in the small and the big '
          'blind. On your turn you can check (when nothing is owed), call, bet or raise, go all-in, '
          'or fold. A player who runs out of chips leaves the table.\n'
          'QUICK PLAY starts a game at once. CAREER keeps a profile with a bankroll: buy in at '
          'cash tables or enter tournaments, win prizes and open new tables and venues. '
          'HEADS-UP LADDER is one player after another, up to the eighth.'),
    153: ('Use the joystick or the keys 2, 4, 6 and 8 to move, and 5 or the middle key to choose. '
          'The left softkey confirms, the right softkey goes back.\n'
          'On your turn: LEFT checks or calls, RIGHT opens the bet screen, UP goes all-in, DOWN '
          'folds. On the bet screen LEFT and RIGHT change the amount (hold for bigger steps), UP '
          'bets the pot, DOWN goes back to the minimum, 5 confirms and the right softkey cancels.\n'
          'Hold 0 to look at your cards. The left softkey, or the button at the top left of the '
          'screen, opens the game menu. While others play, RIGHT shows the standings.\n'
          'On a touch screen, touch the entries, the arrows and the softkey corners; on the table '
          'touch the labels beside the buttons, and touch and hold your cards to look at them.'),
    154: ('Texas hold\'em poker for your handset.\nVersion %v\n'
          'Play quick games, build a career from the smallest tables to the grand casino, and '
          'climb the heads-up ladder.'),
}

WORDS = [
    ('ACTION', 'Whatever a player does on his turn: check, bet, call, raise, fold or all-in.'),
    ('ALL-IN', 'Betting every chip you have. You can only win as much from each player as you put in.'),
    ('ANTE', 'A small forced bet from every player. This game uses blinds instead.'),
    ('BANKROLL', 'The money of your career profile, used to buy in at cash tables.'),
    ('BET', 'The first chips put in during a betting round.'),
    ('BIG BLIND', 'The larger forced bet, put in by the second player after the button.'),
    ('BLINDS', 'The two forced bets that start the pot of every hand.'),
    ('BLUFF', 'Betting with a weak hand to make better hands fold.'),
    ('BOARD', 'The five shared cards in the middle of the table.'),
    ('BUTTON', 'Marks the dealer. It moves one seat on after every hand.'),
    ('BUY-IN', 'The chips you take to a cash table from your bankroll.'),
    ('CALL', 'Putting in just enough chips to match the bet.'),
    ('CASH GAME', 'A table where you can leave any time and keep the chips in front of you.'),
    ('CHECK', 'Passing the turn on without betting, when nothing is owed.'),
    ('DRAW', 'A hand that needs more cards to become strong, like four to a flush.'),
    ('FLOP', 'The first three shared cards, dealt together.'),
    ('FOLD', 'Giving up the hand and the chips already in the pot.'),
    ('HEADS-UP', 'A game between two players only.'),
    ('HOLE CARDS', 'Your two private cards.'),
    ('KICKER', 'A card that does not make the hand but decides between equal hands.'),
    ('LIMP', 'Just calling the big blind before the flop.'),
    ('NUTS', 'The best possible hand with the cards on the board.'),
    ('OUTS', 'The cards still in the deck that would make your hand.'),
    ('POSITION', 'Where you sit from the button. Acting last is an advantage.'),
    ('POT', 'All the chips bet in a hand, won by the best hand.'),
    ('POT ODDS', 'The size of the pot compared with what you must call.'),
    ('RAISE', 'Putting in more than the bet, so the others must put in more too.'),
    ('RIVER', 'The fifth and last shared card.'),
    ('SHOWDOWN', 'When the remaining players show their cards to find the winner.'),
    ('SIDE POT', 'A separate pot for the players who still had chips when someone went all-in.'),
    ('SMALL BLIND', 'The smaller forced bet, put in by the first player after the button.'),
    ('SPLIT POT', 'A pot shared by players with equal best hands.'),
    ('STACK', 'The chips a player has in front of him.'),
    ('TOURNAMENT', 'Everyone starts with the same chips and plays until one has them all. '
                   'The best places win prizes.'),
    ('TURN', 'The fourth shared card.'),
]
for n, (word, text) in enumerate(WORDS):
    MENU[43 + n] = word + ': ' + text

RANKINGS = [
    'ROYAL FLUSH: A K Q J 10 of one suit. The best hand there is.',
    'STRAIGHT FLUSH: five cards in a row of one suit, like 5 6 7 8 9 of hearts.',
    'FOUR OF A KIND: four cards of the same rank, like four queens.',
    'FULL HOUSE: three of a kind and a pair, like three 8s and two kings.',
    'FLUSH: five cards of one suit, not in a row. The highest card decides between two flushes.',
    'STRAIGHT: five cards in a row of any suits. The ace can be high (10 J Q K A) or low (A 2 3 4 5).',
    'THREE OF A KIND: three cards of the same rank.',
    'TWO PAIR: two pairs, like two 7s and two jacks. The higher pair decides, then the other, then the kicker.',
    'ONE PAIR: two cards of the same rank. The kickers decide between equal pairs.',
    'HIGH CARD: none of the above. The highest card wins, then the next one.',
]
for n, text in enumerate(RANKINGS):
    MENU[82 + n] = text

TIPS = [
    'Play fewer hands than you think. Good starting cards win more pots.',
    'A pair of aces or kings is worth a raise before the flop.',
    'Acting last gives you more information. Play more hands near the button.',
    'Small suited cards look pretty but rarely win big pots.',
    'Watch how much you must call against the size of the pot.',
    'Do not chase a draw when the bet is bigger than the pot odds allow.',
    'A bluff works best against few players and a calm table.',
    'Do not bluff the players who call everything.',
    'When a careful player raises, believe him and fold weak hands.',
    'Change your play now and then so the others cannot read you.',
    'In a tournament the blinds rise. Do not wait too long with a short stack.',
    'With a short stack, go all-in rather than calling bit by bit.',
    'Big stacks can put pressure on the short ones near the prize places.',
    'In a cash game you can leave any time: take your winnings home.',
    'Buy in with enough chips to play well, but never with your whole bankroll.',
    'The kicker matters: A-K beats A-Q when both make a pair of aces.',
    'A flush beats a straight, and a full house beats a flush.',
    'Three cards of one suit on the board make a flush possible for someone.',
    'Check the board for pairs: with a pair there, a full house is possible.',
    'If you do not know why you are betting, you probably should not.',
    'Quit while you are ahead: a bad run is not a reason to play every hand.',
    'Practise in quick play before you risk your bankroll.',
]
for n, text in enumerate(TIPS):
    MENU[95 + n] = text


def pack(texts):
    out = b''
    for i in sorted(texts):
        data = texts[i].encode('utf-8')
        out += struct.pack('<HH', i, len(data)) + data
    return out


def main():
    for texts in (SHARED, TABLE, MENU):
        for i, t in texts.items():
            assert not t.endswith('%'), i
    archive.write('EN', [pack(SHARED), pack(TABLE), pack(MENU)])


if __name__ == '__main__':
    main()
