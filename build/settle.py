#!/usr/bin/env python3
"""Recomputes build/left-out.txt: the compilable subset of the sources. Starts from all sources less the files named in the --out lists, compiles,
drops files with errors (with --cascade also, package-aware, the files that name a class of a dropped file), repeats until clean.
usage: settle.py ROOT --out FILE [--out FILE...]   writes ROOT/build/left-out.txt (sorted, '#' reasons dropped)"""
import os, re, subprocess, sys
root = os.path.abspath(sys.argv[1])
out = set()
for i, a in enumerate(sys.argv):
    if a == '--out':
        out |= {l.split('#')[0].strip() for l in open(sys.argv[i + 1]) if not l.startswith('#')} - {''}
src = os.path.join(root, 'src/main/java')
files = {}
for dp, _, fn in os.walk(src):
    for f in fn:
        if f.endswith(('.kt', '.java')):
            rel = os.path.relpath(os.path.join(dp, f), src); files[rel] = open(os.path.join(dp, f), errors='ignore').read()
for dp, _, fn in os.walk(os.path.join(root, 'stubs/java')):
    for f in fn:
        if f.endswith(('.kt', '.java')):
            rel = 'stubs/java/' + os.path.relpath(os.path.join(dp, f), os.path.join(root, 'stubs/java')); files[rel] = open(os.path.join(dp, f), errors='ignore').read()
out &= set(files)
pkg = {p: (re.search(r'^\s*package\s+([\w.]+)', s, re.M) or [None, ''])[1] for p, s in files.items()}
decl = re.compile(r'^(?:[a-z@]+\s+)*(?:class|interface|object|enum|typealias|@interface)\s+([A-Za-z_]\w*)', re.M)
fun = re.compile(r'^(?:[a-z]+\s+)*fun\s+(?:<[^>]*>\s*)?(?:[\w.<>?]+\.)?([A-Za-z_]\w*)', re.M)
tok = re.compile(r'[A-Za-z_]\w*')
toks = {p: set(tok.findall(s)) for p, s in files.items()}
def names(d):
    n = set(decl.findall(files[d])) | {os.path.basename(d).rsplit('.', 1)[0]}
    if d.endswith('.kt'): n |= set(fun.findall(files[d]))
    return n
def users(d, pool):
    P = pkg[d]; res = set()
    for n in names(d):
        q = (P + '.' + n) if P else n
        for l in pool:
            if n in toks[l] and (pkg[l] == P or q in files[l]): res.add(l)
    return res
CASCADE = '--cascade' in sys.argv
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
    bad &= set(files)
    print(f'iteration {it}: rc={r.returncode} files with errors: {len(bad)} out: {len(out)}', flush=True)
    if r.returncode == 0: break
    if not bad:
        print(log[-3000:]); sys.exit(1)
    new = set(bad); frontier = set(bad) if CASCADE else set()
    while frontier:
        pool = [f for f in files if f not in out and f not in new]
        nxt = set()
        for d in frontier: nxt |= users(d, pool)
        frontier = nxt - new; new |= frontier
    print('  dropped', len(new), sorted(new)[:10], flush=True)
    out |= new
open(os.path.join(root, 'build', 'left-out.txt'), 'w').write('\n'.join(sorted(out)) + '\n')
os.remove(lo)
print('in build:', len(files) - len(out), 'left out:', len(out))
