#!/usr/bin/env python3
"""Writes the curve files of src/main/res/raw that LutProcessor reads.

Each file has one line per channel, "r", "g" or "b", followed by input,output control points.
acvnone is the identity; every other file lifts the shadows, lowers the highlights and moves the
midtones by amounts that differ per file and channel.  Run from the project's root.
"""
import os

NAMES = ("acvaurora acvcold acvmoth acvvintage all172 blue_hue breeze cloudnine coffee color_boom"
         " country curve_1 curve_2 curve_3 curve_4 curve_5 curves01 curves02 curves03 fall fogy_blue"
         " fresh_blue frozen goldenhour greenery johnny mothernature myfair nature new_2_fresh_blue"
         " old_school_may oldhue purplehaze ragingmist retro safari sky sunflower sunny sunset test"
         " trains underwater warmembrace warmkiss yellow").split()
RAW = os.path.join("src", "main", "res", "raw")

with open(os.path.join(RAW, "acvnone.txt"), "w") as f:
    f.write("r 0,0 255,255\ng 0,0 255,255\nb 0,0 255,255\n")
for i, name in enumerate(NAMES):
    lines = []
    for channel, k in zip("rgb", (7, 11, 13)):
        mid = 128 + ((i * k) % 9 - 4) * 12
        low = (i * k * 3) % 40
        high = 255 - (i * k * 5) % 36
        lines.append(f"{channel} 0,{low} 128,{max(0, min(255, mid))} 255,{high}")
    with open(os.path.join(RAW, name + ".txt"), "w") as f:
        f.write("\n".join(lines) + "\n")
