#!/usr/bin/env python3
"""Writes the blank placeholder art and data; run from the repo root.

    python3 tools/make_resources.py

Everything goes to src/main/resources. The files are neutral stand-ins in the
binary layouts the loaders read (no real art, music or words):
  - loose PNGs (SplashScreen, ExitPage) and /sound1.mid
  - /font.dat (BitmapFont.load): digits as 7-segment shapes, other chars as boxes
  - /index + /df0_0 (PackedResourceStream, little-endian), ids 0..14:
      0,2,4,7 glyph PNGs | 1,3,6,10 metrics 0x20..0x7E | 11 metrics A-Z0-9
      5,8,9 PLTE chunks (loadVariant) | 12 text bank | 13 silent MIDI | 14 silent WAV
      metrics: u16 N | N x u16 char | N x u8 width | u8 height      (big-endian)
      texts:   u16 count | count x { u16 byteLength | bytes }       (big-endian)
  - a..e, g..k .mbf (ResourceArchive, big-endian), 0x60 entries each
"""
import os
import struct
import zlib

OUT = os.path.join("src", "main", "resources")


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# ---- PNG: always indexed colour (type 3) with IHDR, PLTE, [tRNS], IDAT, IEND.
# ResourceArchive.patchChunk and PackedResourceStream.loadObjects look for PLTE
# and then for a tRNS or IDAT chunk after it.
def chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body))


def plte(colours):
    return chunk(b"PLTE", b"".join(bytes(c) for c in colours))


def png(width, height, colours, pixels=None, transparent0=False):
    """pixels(x, y) -> palette index; default is a flat fill with index len-1."""
    rows = b""
    for y in range(height):
        row = [pixels(x, y) if pixels else len(colours) - 1 for x in range(width)]
        rows += b"\0" + bytes(row)
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0))
            + plte(colours)
            + (chunk(b"tRNS", b"\0") if transparent0 else b"")
            + chunk(b"IDAT", zlib.compress(rows, 9))
            + chunk(b"IEND", b""))


# ---- Glyph shapes shared by font.dat and the glyph PNGs.
# A segment is (x, y, length, vertical) in a cell ADV wide and LINE tall.
ADV, LINE = 6, 10
SEG = {"a": (1, 0, 4, 0), "b": (4, 0, 5, 1), "c": (4, 4, 5, 1), "d": (1, 8, 4, 0),
       "e": (1, 4, 5, 1), "f": (1, 0, 5, 1), "g": (1, 4, 4, 0)}
DIGITS = ["abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"]
BOX = [(1, 3, 4, 0), (1, 8, 4, 0), (1, 3, 6, 1), (4, 3, 6, 1)]  # small 4x6 outline


def segments(ch):
    if ch == " ":
        return []
    if ch.isdigit():
        return [SEG[s] for s in DIGITS[int(ch)]]
    return BOX


def glyph_png(chars):
    """One ADV x LINE cell per char, left to right; index 1 = ink, 0 = transparent."""
    ink = set()
    for i, ch in enumerate(chars):
        for x, y, n, vert in segments(ch):
            for k in range(n):
                ink.add((i * ADV + x, y + k) if vert else (i * ADV + x + k, y))
    return png(len(chars) * ADV, LINE, [(0, 0, 0), (255, 255, 255)],
               lambda x, y: 1 if (x, y) in ink else 0, transparent0=True)


def metrics(chars):
    n = len(chars)
    return (struct.pack(">H", n) + struct.pack(">%dH" % n, *map(ord, chars))
            + bytes([ADV] * n) + bytes([LINE]))


def font_dat(chars):
    # u8 mode 1 | s16 N | N x u16 char | s16 skipped | s16 lineHeight | s32 colour
    # | N x u8 advance | u8 wide=0 | N x { u8 count ; count x { u8 cell ; u8 len|vert<<7 } }
    # cell = y * advance + x (BitmapFont.drawString: gx = cell % w, gy = cell / w)
    n = len(chars)
    out = struct.pack(">Bh", 1, n) + struct.pack(">%dH" % n, *map(ord, chars))
    out += struct.pack(">hhi", 0, LINE, 0xFFFFFF) + bytes([ADV] * n) + b"\0"
    for ch in chars:
        segs = segments(ch)
        out += bytes([len(segs)])
        for x, y, length, vert in segs:
            out += bytes([y * ADV + x, length | vert << 7])
    return out


# ---- Audio: a silent MIDI (format 0, one track: 96 ticks then end of track)
# and 0.2 s of 8 kHz 8-bit mono WAV silence. AudioPlayer picks the type by the
# first byte: 'M' = audio/midi, 'R' = wav.
MIDI = (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
        + b"MTrk" + struct.pack(">I", 4) + b"\x60\xff\x2f\x00")
PCM = b"\x80" * 1600
WAV = (b"RIFF" + struct.pack("<I", 36 + len(PCM)) + b"WAVE"
       + b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
       + b"data" + struct.pack("<I", len(PCM)) + PCM)


# ---- Packed set. index (little-endian), the simplest shape: format 0, one
# entry (E=1) whose id is the last group, W=4 byte values, C=0 columns, so
# every id lives in df0_0 at groupOffsets[id]; its size runs to the next
# offset, or to the end of the file for the last id.
def packed(blobs):
    offsets, data = [], b""
    for b in blobs:
        offsets.append(len(data))
        data += b
    g = len(blobs)
    index = struct.pack("<BHBB", 0, 1, 4, 0) + struct.pack("<HII", g - 1, len(data), 0)
    index += struct.pack("<H", g) + b"".join(struct.pack("<I", o) for o in offsets)
    write("index", index)
    write("df0_0", data)


# ---- Archive entries (ResourceArchive, big-endian).
# P: 64x64 indexed PNG, 2-entry PLTE, tRNS, plain fill.
# M: tag 4 | s32 image id | 1 rect | 1 slot {rect 0, transform 0}. The rect has
#    all four 16-bit fields = 32: getFirst/getSecond read w/h from bits 16/0 while
#    AudioDecoder.draw reads srcX,srcY,w,h from bits 0,16,32,48; with 32 in every
#    field both readings give a 32x32 box at (32,32), which fits in the 64x64 P.
# F: FrameSet, header 0, 2 frames of 100 ms, 1 element each (slot 0 at 0,0).
#    Frames == elements, so no index map; width/height come from slot 0 (32).
# L: raw RGB for P's 2-entry palette (6 bytes), written over the PLTE data.
P = png(64, 64, [(0, 0, 0), (128, 128, 128)], transparent0=True)
L = bytes([0, 0, 0, 128, 128, 128])
F = bytes([0, 2, 2]) + 2 * (struct.pack(">hB", 100, 1) + struct.pack(">Bhh", 0, 0, 0))
# FIGHTER (a#0x00, every fighter animation): 2 frames of 250 ms, each two slot-0 boxes
#   stacked into a 32x64 figure standing on its anchor (x centred, bottom at the feet).
# ARENA (b#0x00, every arena backdrop): 1 frame, 15 boxes in a 480-wide floor strip below
#   the anchor; ActorView draws the anchor at world x -120, so the strip covers -240..240.
FIGHTER = bytes([0, 2, 4]) + 2 * (struct.pack(">hB", 250, 2) + struct.pack(">Bhh", 0, 16, 64)
                                  + struct.pack(">Bhh", 0, 16, 32))
ARENA = bytes([0, 1, 15]) + struct.pack(">hB", 100, 15) + b"".join(
    struct.pack(">Bhh", 0, 120 - 32 * k, 0) for k in range(15))


def model(image_id):
    return (struct.pack(">Bi", 4, image_id) + bytes([1]) + struct.pack(">4H", 32, 32, 32, 32)
            + bytes([1, 0, 0]))


def archive(name, kinds):
    """kinds: 0x60 blobs; identical blobs share one copy through the directory."""
    data, where, directory = b"", {}, b""
    for blob in kinds:
        if blob not in where:
            where[blob] = len(data)
            data += blob
        directory += struct.pack(">II", len(blob), where[blob])
    blob = struct.pack(">II", len(directory), len(kinds)) + directory + data
    write(name, struct.pack(">I", len(blob)) + blob)


def fill(default, ranges):
    """0x60 entries of `default`, with (first, last, blob) ranges over them."""
    kinds = [default] * 0x60
    for first, last, blob in ranges:
        kinds[first:last + 1] = [blob] * (last - first + 1)
    return kinds


def main():
    os.makedirs(OUT, exist_ok=True)

    # Loose files: one flat colour each (SplashScreen, ExitPage draws white text on last.png).
    grey = lambda v: [(v, v, v)]
    for name, w, h, v in [("gameLogo", 240, 320, 48), ("soundAsk", 240, 40, 80),
                          ("bg", 240, 320, 32), ("xlogo51", 24, 16, 160),
                          ("xlogo52", 24, 16, 96), ("last", 240, 320, 16)]:
        write(name + ".png", png(w, h, grey(v)))
    for i in range(6):
        write("xlogo%d.png" % i, png(24, 24, grey(112 + 16 * i)))
    write("sound1.mid", MIDI)

    ascii_chars = "".join(chr(c) for c in range(0x20, 0x7F))
    write("font.dat", font_dat(ascii_chars))

    # Packed ids 0..14 (see the header). A PLTE variant must be a whole chunk
    # the same length as the base PNG's PLTE (2 entries here).
    glyphs, met = glyph_png(ascii_chars), metrics(ascii_chars)
    alphabet = "".join(chr(c) for c in range(ord("A"), ord("Z") + 1)) + "0123456789"
    texts = [str(i).encode("ascii") for i in range(256)]  # text i = its own id number
    texts[111] += b" \\0"  # About: the version goes in its slot \0
    bank = struct.pack(">H", len(texts)) + b"".join(struct.pack(">H", len(t)) + t for t in texts)
    packed([glyphs, met, glyphs, met, glyphs, plte([(0, 0, 0), (192, 192, 192)]), met,
            glyphs, plte([(0, 0, 0), (160, 160, 160)]), plte([(0, 0, 0), (224, 224, 224)]),
            met, metrics(alphabet), bank, MIDI, WAV])

    # Archives: type index = position in ResourceNames.FILE_NAMES (no f.mbf).
    k_image = 9 << 24 | 0x51
    for t, name in enumerate("abcde"):  # free for the fighter/arena/effect tables
        archive(name + ".mbf", fill(F, [(0x00, 0x00, [FIGHTER, ARENA, F, F, F][t]),
                                        (0x40, 0x4F, model(t << 24 | 0x51)),
                                        (0x50, 0x50, L), (0x51, 0x51, P)]))
    archive("g.mbf", fill(F, []))                           # g#0x0f F
    archive("h.mbf", fill(F, []))
    archive("i.mbf", fill(F, [(0x47, 0x56, model(k_image))]))  # F 0x00-0x20
    archive("j.mbf", fill(F, [(0x09, 0x0B, model(k_image))]))  # F 0x00-0x08
    archive("k.mbf", fill(F, [(0x43, 0x43, L), (0x44, 0x50, model(k_image)),
                              (0x51, 0x51, P)]))               # F 0x00-0x1e


if __name__ == "__main__":
    main()
