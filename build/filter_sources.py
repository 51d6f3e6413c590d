#!/usr/bin/env python3
"""Copies src/main/java and stubs/java to the build's source folders, less the files named in the
left-out list (build/left-out.txt: paths under src/main/java, or stubs/java/... for stand-ins; one a
line; # starts a comment). Unchanged files keep their time, so the compilers see only what changed.
usage: filter_sources.py ROOT OUT LEFT_OUT_LIST   (OUT/src and OUT/stubs are written)"""
import os, shutil, sys

root, out, left_out_list = sys.argv[1:4]
with open(left_out_list, encoding='utf-8') as f:
    left_out = {line.split('#')[0].strip() for line in f} - {''}


def mirror(src, dest, prefix):
    wanted = set()
    for dirpath, _, names in os.walk(src):
        for name in names:
            rel = os.path.relpath(os.path.join(dirpath, name), src)
            if prefix + rel not in left_out:
                wanted.add(rel)
    for dirpath, _, names in os.walk(dest):
        for name in names:
            path = os.path.join(dirpath, name)
            if os.path.relpath(path, dest) not in wanted:
                os.remove(path)
    for rel in wanted:
        source, target = os.path.join(src, rel), os.path.join(dest, rel)
        if not os.path.exists(target) or os.path.getmtime(target) != os.path.getmtime(source):
            os.makedirs(os.path.dirname(target), exist_ok=True)
            shutil.copy2(source, target)
    os.makedirs(dest, exist_ok=True)


mirror(os.path.join(root, 'src', 'main', 'java'), os.path.join(out, 'src'), '')
mirror(os.path.join(root, 'stubs', 'java'), os.path.join(out, 'stubs'), 'stubs/java/')
