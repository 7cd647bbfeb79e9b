#!/usr/bin/env python3
# usage: png.py out.png RRGGBB [size] [shape: rect|circle]
import sys, zlib, struct
out, col = sys.argv[1], sys.argv[2]
n = int(sys.argv[3]) if len(sys.argv) > 3 else 48
shape = sys.argv[4] if len(sys.argv) > 4 else "rect"
r, g, b = int(col[0:2], 16), int(col[2:4], 16), int(col[4:6], 16)
rows = b""
for y in range(n):
    rows += b"\0"
    for x in range(n):
        inside = shape == "rect" or (x - n / 2 + .5) ** 2 + (y - n / 2 + .5) ** 2 <= (n / 2) ** 2
        rows += bytes((r, g, b, 255 if inside else 0))
def chunk(t, d): return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 6, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
open(out, "wb").write(png)
