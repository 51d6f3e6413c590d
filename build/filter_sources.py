#!/usr/bin/env python3
"""Copies src/main/java to the build's source folder, less the files named in the left-out list
(build/left-out.txt: paths under src/main/java, one a line; # starts a comment). Unchanged files
keep their time, so the Kotlin and Java compilers see only what changed."""
import os, shutil, sys

root, out, left_out_list = sys.argv[1:4]
src = os.path.join(root, 'src', 'main', 'java')
with open(left_out_list, encoding='utf-8') as f:
    left_out = {line.split('#')[0].strip() for line in f} - {''}
wanted = set()
for dirpath, _, names in os.walk(src):
    for name in names:
        rel = os.path.relpath(os.path.join(dirpath, name), src)
        if rel not in left_out:
            wanted.add(rel)
for dirpath, _, names in os.walk(out):
    for name in names:
        path = os.path.join(dirpath, name)
        if os.path.relpath(path, out) not in wanted:
            os.remove(path)
for rel in wanted:
    source, dest = os.path.join(src, rel), os.path.join(out, rel)
    if not os.path.exists(dest) or os.path.getmtime(dest) != os.path.getmtime(source):
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copy2(source, dest)
