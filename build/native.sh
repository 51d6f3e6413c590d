#!/usr/bin/env bash
# Builds each native stand-in stubs/native/lib<name>.c into OUT/lib<name>.so, for the code's
# System.loadLibrary calls under Robolectric (surefire puts OUT in java.library.path).
set -euo pipefail
src=$1 out=$2
mkdir -p "$out"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$src"/*.c; do
    [ -e "$c" ] || continue
    name=$(basename "$c" .c)
    so="$out/$name.so"
    if [ ! -e "$so" ] || [ "$c" -nt "$so" ]; then
        gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" -o "$so" "$c"
    fi
done
