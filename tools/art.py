"""Writes the art archives as blank placeholders: src/main/resources/2 (fonts), 4, 5, 6, 7, 8, 9, 10
(sprite sheets), 11 (table scenes) and 3 (sounds). No art exists: a sheet carries the sizes, frames
and animations the game uses and no pixels, and Buffer draws each module as a transparent image.

A sheet (Buffer.load), little-endian: u16 M, M x (u16 w, u16 h); u16 F, per frame u8 n, n x (u16
module, s16 x, s16 y, u8 flags, 1 = mirrored); u16 A, per animation u8 n, n x (u16 frame, u16 time);
u8 palette count; u8 map count, per map M x u16 module. Times are milliseconds, except in the
heads-up opponents (/6 entry 7, /9), whose steps PokerCanvas.updateAnimation counts in 80 ms ticks.
Run: python3 tools/art.py
"""
import struct

import archive


def sheet(modules, frames, anims=None, palettes=1, maps=(), colour=0):
    """modules [(w, h)], frames [[(module, x, y[, flags])]], anims [[(frame, time)]] (default one);
    colour: the ARGB of the placeholders, 0 transparent."""
    anims = anims or [[(0, 100)]]
    out = struct.pack('<H', len(modules)) + b''.join(struct.pack('<HH', *m) for m in modules)
    out += struct.pack('<H', len(frames))
    for f in frames:
        out += struct.pack('<B', len(f)) + b''.join(struct.pack('<HhhB', *(p + (0,))[:4]) for p in f)
    out += struct.pack('<H', len(anims))
    for a in anims:
        out += struct.pack('<B', len(a)) + b''.join(struct.pack('<HH', *s) for s in a)
    out += struct.pack('<BB', palettes, len(maps))
    out += b''.join(struct.pack('<%dH' % len(modules), *m) for m in maps)
    return out + (struct.pack('<I', colour) if colour else b'')


def centred(module, w, h, dx=0, dy=0):
    return (module, dx - w // 2, dy - h // 2)


def icons(w, h, n, anim_time=0):
    """n frames of one w x h module each, centred; animation 0 plays them when anim_time is set."""
    anims = [[(f, anim_time) for f in range(n)]] if anim_time else None
    return sheet([(w, h)] * n, [[centred(f, w, h)] for f in range(n)], anims)


def palette(*rgb):
    """A palette entry: RGB triples (colours only; the sheets carry no pixels)."""
    return bytes(c for col in rgb for c in ((col >> 16) & 255, (col >> 8) & 255, col & 255))


# ---------------------------------------------------------------- /2 fonts

# Per textBanks[i]: line height, gap, baseline, top offset (the title band sits at half of it), then
# the handset Font size, style and face (MIDP: size 0 medium, 8 small, 16 large; style 1 bold).
# The system font of the handset is 12 px high (baseline 9) small, 14 (11) medium, 17 (13) large.
FONTS = [
    (14, 2, 11, 12, 0, 1, 0),       # 0 banner names and HUD labels: medium bold
    (14, 1, 11, 12, 0, 0, 0),       # 1 body text: medium, 15 px a line: a popup page of 16 lines
                                    #   fits from y 60 to the arrow at 304
    (17, 3 * 6, 13, 16, 16, 1, 0),  # 2 titles, menu entries, dialogs: large bold, 20 px a line; the
                                    #   gap is stored times 6 because GameScreen2 divides it by 6
]
archive.write('2', [sheet([(8, f[0])], [[(0, 0, 0)]], palettes=4) for f in FONTS]
              + [archive.byte_array(f) for f in FONTS])

# ---------------------------------------------------------------- /3 sounds


def silence(rate=8000, n=800):
    """0.1 s of silence: 8 kHz 8-bit mono PCM WAV."""
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', n) + b'\x80' * n)


archive.write('3', [b'\0' + silence() for _ in range(24)])   # format 0: audio/x-wav

# ---------------------------------------------------------------- /4 uiBanks

# [1] frames 0-7: buttons (even 249 x 57, odd 249 x 47) plain, selected, dimmed, flashing; 8-15 the
# same pressed; 16-19 the arrows up, down, up pressed, down pressed (38 x 20). Animation 0 flashes.
buttons = sheet([(249, 57)] * 4 + [(249, 47)] * 4 + [(38, 20)] * 4,
                [[((k >> 1 & 3) + 4 * (k & 1), 0, 2 * (k >> 3))] for k in range(16)]
                + [[(8 + k, 0, 0)] for k in range(4)],
                [[(2, 160), (6, 160)]])
# [3] card faces: frame rank * 4 + suit centred (face, rank glyph, suit pip), 52 the back; animation
# 0 shows the back. Palettes 0 plain and 1 highlighted.
cards = sheet([(27, 38), (27, 38)] + [(9, 9)] * 4 + [(9, 11)] * 13,
              [[(0, -13, -19), (6 + r, -11, -17), (2 + s, -11, -4)] for r in range(13) for s in range(4)]
              + [[(1, -13, -19)]],
              [[(52, 100)]], palettes=2)
# [4] 0 softkey and 7 lit softkey (105 x 45, drawn at y = 360, so they reach up), 1 dimmed softkey,
# 2 title band end, 3 title band (320 x 26), 4 bet minimum mark, 5 progress bar frame (150 x 6), 6
# its fill.
hud = sheet([(105, 45), (105, 45), (105, 45), (12, 26), (320, 26), (20, 20), (150, 6), (150, 6)],
            [[(0, 0, -45)], [(2, 0, -45)], [(3, 0, 0)], [(4, 0, 0)], [centred(5, 20, 20)], [(6, 0, 0)],
             [(7, 0, 0)], [(1, 0, -45)]])
archive.write('4', [icons(200, 80, 1),     # 0 logo (not read)
                    buttons,
                    icons(24, 24, 4, 100),  # 2 menu pointer
                    cards, hud,
                    icons(30, 30, 4)])      # 5 small icons

# ---------------------------------------------------------------- /5 screenBanks

# [3] frame 0, the venue and ladder map: map, title plate, then 9 markers (module 8). GameScreen puts
# marker i at x + 266, y + 180: a path from the bottom left climbing to the top right.
MARKERS = [(170, 250), (320, 250), (470, 250), (470, 170), (320, 170), (170, 170), (170, 90), (320, 90),
           (470, 90)]
world = sheet([(600, 300), (300, 40), (200, 60), (400, 20), (40, 40), (40, 40), (40, 40), (40, 40), (24, 24)],
              [[(0, -246, -140), (1, -96, -180)] + [(8, x - 266, y - 180) for x, y in MARKERS],
               [centred(8, 24, 24)], [(2, -100, -30), (3, -200, -10)], [centred(4 + k, 40, 40) for k in range(4)]])
archive.write('5', [
    sheet([(640, 360), (300, 90)], [[(0, 0, 0)], [centred(1, 300, 90)]]),           # 0 menu backdrop, logo
    sheet([(290, 250), (290, 40)], [[(0, -145, 0)], [(1, -145, 0)]], palettes=4),   # 1 menu panel (x centred)
    sheet([(8, 8), (10, 8), (12, 8), (10, 8), (8, 8)], [[centred(f, (8, 10, 12, 10, 8)[f], 8)] for f in range(5)],
          [[(f, 100) for f in range(5)]]),                                          # 2 particles, animation 0
    world,
    icons(60, 60, 4),                                                               # 4 menu decorations
    icons(40, 40, 4),                                                               # 5 menu decorations
    sheet([(640, 360), (160, 200)], [[(0, 0, 0)], [centred(1, 160, 200)]]),         # 6 ending screen, trophy
])

# ---------------------------------------------------------------- /6 effectBanks

# [5] the human's two cards: 0 both down, 1 both lit, 2 + suit * 4 + highlight - 1 one card face up
# (face, rank glyph, pip). Map v shows rank v + 1: it swaps the glyph of rank 0 (module 7).
hole = sheet([(27, 38)] * 3 + [(9, 9)] * 4 + [(9, 11)] * 13,
             [[(0, -28, -19), (0, -13, -19)], [(2, -28, -19), (2, -13, -19)]]
             + [[(1 + (h >> 1), -13, -19 - h), (7, -11, -17 - h), (3 + s, -11, -4 - h)]
                for s in range(4) for h in range(4)],
             maps=[[8 + v if m == 7 else m for m in range(20)] for v in range(12)])


def opponent(k=0):
    """The heads-up opponent (bottom centre origin): 9 poses, animations 0 (idle) to 8 in 80 ms ticks."""
    tw = 116 + 4 * (k % 3)
    mods = [(tw, 100), (60, 70), (40, 90), (40, 30), (30, 20), (60, 70)]

    def pose(head=-165, arm=-100, extra=(), turned=0):
        return [(0, -tw // 2, -100), (5 if turned else 1, -30, head, turned > 1), (2, -tw // 2 - 36, arm),
                (2, tw // 2 - 4, arm, 1)] + list(extra)
    frames = [pose(), pose(-163, -98), pose(-160, extra=[(3, -20, -120)]), pose(arm=-120, extra=[(3, -20, -140)]),
              pose(-158), pose(extra=[(4, -15, -70)]), pose(turned=1), pose(turned=2), pose(-168)]
    anims = [[(0, 4), (1, 4)], [(2, 2), (3, 2), (2, 2)], [(8, 1), (0, 1), (8, 1), (0, 1)],
             [(6, 2), (0, 1), (7, 2), (0, 1)], [(4, 3), (0, 1)], [(4, 1), (5, 3), (0, 1)], [(3, 3), (0, 1)],
             [(3, 1), (2, 1), (0, 1)], [(6, 1), (2, 2), (0, 1)]]
    return sheet(mods, frames, anims)


CARD_COLOURS = [palette(0xFFFFFF, 0x000000, 0xC00000), palette(0xFFF0C0, 0x202020, 0xD02020),
                palette(0xC0E0FF, 0x000040, 0xA00000)]
archive.write('6', [
    sheet([(120, 40), (640, 60)], [[(0, -120, 10)], [(1, 0, 0)]]),           # 0 walk-through side panel, band
    icons(80, 60, 1),                                                         # 1 spotlight behind an icon
    sheet([(110, 45), (180, 90), (640, 40), (120, 30), (90, 30), (30, 30), (30, 30)],
          [[(0, 0, -45)], [(1, 0, -90)], [(2, 0, 0)], [centred(3, 120, 30)], [centred(4, 90, 30)],
           [centred(5, 30, 30)], [centred(6, 30, 30)]]),                      # 2 menu softkey, HUD, raise/lower
    sheet([(120, 30)], [[centred(0, 120, 30)], [centred(0, 120, 30, 0, 2)]], palettes=2),   # 3 pot plate
    sheet([(640, 38)], [[(0, 0, -19)]]),                                      # 4 banner band
    hole,
    sheet([(30, 42), (27, 38), (38, 27), (27, 38)],
          [[centred(0, 30, 42)], [centred(1, 27, 38)], [centred(2, 38, 27)], [centred(3, 27, 38)]]),  # 6 deck, card
    opponent(),                                                               # 7 heads-up opponent
    sheet([(10, 6), (10, 6)], [[(0, -5, -3)], [(1, -5, -3)]], palettes=7),    # 8 chip, 7 denominations
    icons(60, 60, 6),                                                         # 9 action icons
    icons(90, 50, 2),                                                         # 10 seat highlight
    sheet([(80, 100)], [[(0, 0, -100)]]),                                     # 11 dialog portrait, reaching up
] + CARD_COLOURS + [
    sheet([(70, 70), (70, 70)], [[(0, 0, 0)], [(1, 0, 0)]]),                  # 15 menu button
])

# ---------------------------------------------------------------- /7 tableBanks, /8 portraitBanks, /9 menuBanks


def seated(k):
    """A seated opponent of kind k above his name (bottom centre origin): poses 0-10, frame 11 the
    walk-through icon; animations 0 idle, 1-26 gestures, 27 the icon."""
    bw = 44 + 2 * (k % 5)
    mods = [(bw, 50), (28, 32), (14, 36), (20, 14), (28, 32), (12, 8), (48, 48)]

    def pose(head=-80, arm=-48, extra=(), turned=0):
        return [(0, -bw // 2, -50), (4 if turned else 1, -14, head, turned > 1), (2, -bw // 2 - 10, arm),
                (2, bw // 2 - 4, arm, 1)] + list(extra)
    frames = [pose(), pose(-79), pose(turned=1), pose(turned=2), pose(arm=-62), pose(extra=[(3, -10, -60)]),
              pose(extra=[(3, -30, -40)]), pose(extra=[(5, -6, -20)]), pose(-77), pose(-84), pose(arm=-40),
              [centred(6, 48, 48)]]
    anims = [[(0, 600), (1, 400)]] + [[(1 + g % 10, 150), (1 + g * 3 % 10, 150), (0, 200)] for g in range(1, 27)]
    return sheet(mods, frames, anims + [[(11, 1000)]])


OUTFITS = [palette(c, c >> 1 & 0x7F7F7F) for c in (0xC03030, 0x3050C0, 0x30A040, 0xC0A030, 0x803090, 0x30A0A0,
                                                   0xE07020, 0x606060, 0xE0E0E0)]
archive.write('7', [seated(k) for k in range(15)] + OUTFITS + OUTFITS[:6])
archive.write('8', [sheet([(100, 110), (50, 55)], [[centred(0, 100, 110)], [centred(1, 50, 55)]])
                    for _ in range(13)])
archive.write('9', [opponent(k) for k in range(11)])

# ---------------------------------------------------------------- /10 cardBanks, /11 scenes

# The placeholders of the room and the table are plain colours, so the table's texts can be read.
ROOM = 0xFF1C2430
FELT = 0xFF0F5A2E
archive.write('10', [
    sheet([(640, 255), (640, 105), (100, 80), (70, 50)],
          [[(0, -320, 0), (1, -320, 255), (2, 40 * t - 260, 40), (2, 160 - 40 * t, 40), (3, -35, 30 + 4 * t)]
           for t in range(8)], colour=ROOM),                                      # 0 room per table type (centred)
    sheet([(560, 170), (520, 150)], [[(0, -280, -85), (1, -260, -75)]], colour=FELT),   # 1 table (centred)
    sheet([(4, 50), (120, 36)], [[(0, -2, 0), (1, -60, 50)]]),                   # 2 lamp (hangs from y)
    sheet([(40, 30), (70, 80)], [[(0, -20, -30), (1, -35, -105)], [(0, -20, -30), (1, -33, -105)]],
          [[(0, 900), (1, 900)]]),                                               # 3 plant (stands on y)
    sheet([(640, 24)], [[(0, -320, -24)]]),                                      # 4 table edge in front (centred)
    sheet([(90, 50), (10, 10)], [[(0, -45, 0), (1, -40 + 30 * k, 35)] for k in range(3)],
          [[(k, 300) for k in range(3)]]),                                       # 5 chandelier
    sheet([(160, 60)], [[(0, -80, -60)], [(0, -80, -62)]], [[(0, 500), (1, 500)]]),   # 6 audience
    sheet([(50, 90), (40, 10)], [[(0, -25, -90), (1, -20, -85 + 4 * k)] for k in range(4)],
          [[(k, 200) for k in range(4)]]),                                       # 7 slot machine
    sheet([(90, 255)], [[(0, -90, 0)]]),                                         # 8 left curtain, from its inner edge
    sheet([(90, 70), (40, 46), (22, 50), (27, 38)],
          [[(0, -45, 0), (1, -20, -44 + d), (2, -60, 5), (2, 38, 5, 1)] for d in (0, 1)]
          + [[(0, -45, 0), (1, -20, -44), (2, -60, 5), (2, 38, 5 - 6 * k, 1), (3, 40, -20 - 6 * k)] for k in range(3)],
          [[(0, 700), (1, 500)], [(2, 120), (3, 120), (4, 120), (3, 120), (2, 120)]], palettes=11),   # 9 dealer
    sheet([(640, 190)], [[(0, -320, -40)]], palettes=11, colour=ROOM),          # 10 heads-up table, top half
    sheet([(640, 170)], [[(0, -320, 0)]], palettes=11, colour=FELT),            # 11 heads-up table, bottom half
])


def place(x, y, bank, frame=0, anim=-1, flags=0):
    """A scene record (PokerCanvas.loadScreen) with its origin at x, y. A still frame is drawn 80 px
    right of its stored x, and x and y are read unsigned."""
    x -= 80 if anim < 0 else 0
    assert x >= 0 and y >= 0
    return struct.pack('<B9h', 9, 0, x, y, bank, anim, frame, 0, 0, flags)


def scene(t):
    """Table type t: room, curtains, lamp or chandelier, dealer, table, decorations, front edge."""
    out = [place(320, 0, 0, t), place(90, 0, 8), place(550, 0, 8, flags=1), place(320, 95, 9), place(320, 160, 1)]
    out += [place(320, 0, 2)] if t < 4 else [place(320, 0, 5, anim=0, flags=8), place(130, 70, 6, anim=0),
                                             place(510, 70, 6, anim=0)]
    bank = 3 if t % 2 == 0 else 7
    out += [place(40, 250, bank, anim=0, flags=8), place(600, 250, bank, anim=0, flags=8), place(320, 360, 4, flags=8)]
    return b''.join(out)


archive.write('11', [scene(t) for t in range(8)])
