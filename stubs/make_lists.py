#!/usr/bin/env python3
"""Recompute the sizes in the list files of the stand-in content tree (stubs/content).

Every *.ini under content/book is a list read by the app's HttpUpdate: lines "path|size|...",
"//" comments, a line starting with "[" ends the list. Column 1 becomes the real byte size
of the file at column 0 (a path under content/book, or under content/video for .mp4).
Category rows also name a book list in column 4; column 5 becomes that file's size.
Sizes of lists depend on each other, so this runs until nothing changes.

The placeholder media were made with: convert -size WxH xc:COLOUR -quality 30 -strip (jpg),
sox synth + lame -b 8 -m m (mp3), ffmpeg lavfi color + libx264 -crf 45 (mp4).
"""
import glob
import os
import sys

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "content")
BOOK = os.path.join(HERE, "book")
VIDEO = os.path.join(HERE, "video")


def size_of(path, missing):
    root = VIDEO if path.endswith(".mp4") else BOOK
    full = os.path.join(root, path.lstrip("/"))
    if not os.path.isfile(full):
        missing.add(full)
        return "0"
    return str(os.path.getsize(full))


def update(list_file, missing):
    with open(list_file, encoding="utf-8") as f:
        lines = f.read().split("\n")
    out = []
    ended = False
    for line in lines:
        s = line.strip()
        if s.startswith("["):
            ended = True
        if ended or len(s) < 2 or s.startswith("//") or not s.startswith("/"):
            out.append(line)
            continue
        cols = s.split("|")
        cols += [""] * (2 - len(cols))
        cols[1] = size_of(cols[0], missing)
        if len(cols) >= 6 and cols[4].startswith("/"):
            cols[5] = size_of(cols[4], missing)
        out.append("|".join(cols))
    text = "\n".join(out)
    with open(list_file, encoding="utf-8") as f:
        if f.read() == text:
            return False
    with open(list_file, "w", encoding="utf-8", newline="\n") as f:
        f.write(text)
    return True


def main():
    lists = sorted(glob.glob(os.path.join(BOOK, "*.ini")))
    for _ in range(20):
        missing = set()
        changed = [f for f in lists if update(f, missing)]
        if not changed:
            break
    else:
        print("sizes did not settle", file=sys.stderr)
        return 1
    for m in sorted(missing):
        print("missing: " + os.path.relpath(m, HERE), file=sys.stderr)
    print("%d list files up to date" % len(lists))
    return 1 if missing else 0


if __name__ == "__main__":
    sys.exit(main())
