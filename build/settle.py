#!/usr/bin/env python3
"""Recomputes build/left-out.txt: the compilable subset of the sources. Starts from all sources less the files named in the --out lists, compiles,
drops the files with errors, repeats until clean.
usage: settle.py ROOT --out FILE [--out FILE...]   writes ROOT/build/left-out.txt (sorted, '#' reasons dropped)"""
import os, re, subprocess, sys
root = os.path.abspath(sys.argv[1])
out = set()
for i, a in enumerate(sys.argv):
    if a == '--out':
        out |= {l.split('#')[0].strip() for l in open(sys.argv[i + 1]) if not l.startswith('#')} - {''}
src = os.path.join(root, 'src/main/java')
files = set()
for dp, _, fn in os.walk(src):
    for f in fn:
        if f.endswith(('.kt', '.java')):
            files.add(os.path.relpath(os.path.join(dp, f), src))
for dp, _, fn in os.walk(os.path.join(root, 'stubs/java')):
    for f in fn:
        if f.endswith(('.kt', '.java')):
            files.add('stubs/java/' + os.path.relpath(os.path.join(dp, f), os.path.join(root, 'stubs/java')))
out &= files
it = 0
lo = os.path.join(root, 'build', 'left-out.settle.txt')
while True:
    it += 1
    open(lo, 'w').write('\n'.join(sorted(out)) + '\n')
    r = subprocess.run(['mvn', '-o', '-q', '-B', 'compile', '-pl', 'app', '-Dleft.out=' + lo], cwd=root, capture_output=True, text=True)
    log = r.stdout + r.stderr
    open(os.path.join(root, 'build', 'settle-last.log'), 'w').write(log)
    bad = set()
    for m in re.finditer(r'/app/target/filtered/(src|stubs)/(\S+?\.(?:kt|java))[:\s\[]', log):
        bad.add(m.group(2) if m.group(1) == 'src' else 'stubs/java/' + m.group(2))
    bad &= files
    print(f'iteration {it}: rc={r.returncode} files with errors: {len(bad)} out: {len(out)}', flush=True)
    if r.returncode == 0: break
    if not bad:
        print(log[-3000:]); sys.exit(1)
    print('  dropped', len(bad), sorted(bad)[:10], flush=True)
    out |= bad
open(os.path.join(root, 'build', 'left-out.txt'), 'w').write('\n'.join(sorted(out)) + '\n')
os.remove(lo)
print('in build:', len(files) - len(out), 'left out:', len(out))
