#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied to target/aar-files.

Each AAR goes to target/aars/<file name>/ (its res/ and AndroidManifest.xml are read by
build/resources.py); the classes of its classes.jar and libs/*.jar, with their Kotlin module files
(which name the files of top-level functions), go to target/classes, so this module's jar carries
them.
"""
import io, os, shutil, sys, zipfile

target = sys.argv[1]
src = os.path.join(target, 'aar-files')
classes = os.path.join(target, 'classes')
shutil.rmtree(os.path.join(target, 'aars'), ignore_errors=True)
for name in sorted(os.listdir(src)):
    if not name.endswith('.aar'):
        continue
    dest = os.path.join(target, 'aars', name[:-4])
    with zipfile.ZipFile(os.path.join(src, name)) as aar:
        aar.extractall(dest)
        for entry in aar.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    for member in jar.namelist():
                        if member.endswith('/') or member == 'module-info.class' or (
                                member.startswith('META-INF/') and not member.endswith('.kotlin_module')):
                            continue
                        jar.extract(member, classes)
