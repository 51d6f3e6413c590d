#!/usr/bin/env python3
"""Makes the app's R classes and resource apk with Debian's aapt (aapt 1).

usage: resources.py ROOT TARGET AARS
  ROOT   the project folder (src/main/AndroidManifest.xml, src/main/res, src/main/assets, src/main/java)
  TARGET the app module's target folder
  AARS   the folder where android-libs unpacked each AAR

The libraries' res folders are copied to TARGET/aar-res with the changes aapt 1 needs (it knows
framework resources up to API 29 only). R is generated for the app's package, for each package
that the sources import R from, and for each library's package. Robolectric finds the apk, the
manifest and the assets through com/android/tools/test_config.properties on the test class path.
"""
import os, re, shutil, subprocess, sys

root, target, aars = sys.argv[1:4]
main = os.path.join(root, 'src', 'main')
manifest = os.path.join(main, 'AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
NEW_QUALIFIER = re.compile(r'-v(3\d|[4-9]\d)\b')


def fix_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text, macros


def copy_library_res(src, dest):
    """Copies one library's res folder with aapt 1's changes; returns nothing."""
    macros = {}
    files = []
    for folder in sorted(os.listdir(src)):
        if NEW_QUALIFIER.search(folder):
            continue
        for name in sorted(os.listdir(os.path.join(src, folder))):
            files.append((folder, name))
    texts = {}
    for folder, name in files:
        path = os.path.join(src, folder, name)
        if name.endswith('.xml'):
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if folder.startswith('values'):
                text, found = fix_values(text)
                macros.update(found)
            if folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            texts[(folder, name)] = text
    for folder, name in files:
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        out = os.path.join(dest, folder, name)
        if (folder, name) in texts:
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), texts[(folder, name)])
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)
        else:
            shutil.copyfile(os.path.join(src, folder, name), out)


def library_package(folder):
    with open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def source_r_packages():
    """The packages whose R the sources name: `import a.b.R`, `a.b.R.id.x` and `import a.b.R.x`, and
    the package of a file that names a bare `R.` without importing one."""
    found = set()
    pattern = re.compile(r'\b((?:[a-z][a-z0-9_]*\.)+[a-z][a-z0-9_]*)\.R(?:\b(?!\w))')
    bare = re.compile(r'(?<![\w.])R\.(?:id|layout|string|color|drawable|dimen|style|styleable|anim|raw|array|mipmap|xml|font|attr|bool|integer|plurals)\.')
    for base in (os.path.join(main, 'java'), os.path.join(root, 'stubs', 'java')):
        for dirpath, _, names in os.walk(base):
            for name in names:
                if name.endswith(('.kt', '.java')):
                    with open(os.path.join(dirpath, name), encoding='utf-8', errors='replace') as f:
                        text = f.read()
                    for m in pattern.finditer(text):
                        if not m.group(1).startswith(('android.', 'java.')):
                            found.add(m.group(1))
                    package = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                    if package and bare.search(text) and not re.search(r'^\s*import\s+[\w.]+\.R\s*;?\s*$', text, re.M):
                        found.add(package.group(1))
    return found


LSTAR = 0x01010647  # android:lStar (API 31), unknown to aapt 1


def add_lstar(r_java):
    """aapt 1 can't take android:lStar into the ColorStateListItem styleable, which androidx.core
    reads when it inflates colour state lists: put it back in the array (kept in ascending order)
    and give it its index field, shifting the others."""
    with open(r_java, encoding='utf-8') as f:
        text = f.read()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    pos = sum(1 for i in ids if i < LSTAR)
    ids.insert(pos, LSTAR)
    text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % i for i in ids) + '\n        ' + text[m.end(2):]
    text = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);',
                  lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= pos)) + ';', text)
    text = text.replace(m.group(1), 'public static final int ColorStateListItem_android_lStar = %d;\n        %s' % (pos, m.group(1)), 1)
    with open(r_java, 'w', encoding='utf-8') as f:
        f.write(text)


def main_run():
    res_out = os.path.join(target, 'aar-res')
    shutil.rmtree(res_out, ignore_errors=True)
    res_dirs, packages = [os.path.join(main, 'res')], set()
    for name in sorted(os.listdir(aars)):
        folder = os.path.join(aars, name)
        packages.add(library_package(folder))
        if os.path.isdir(os.path.join(folder, 'res')) and os.listdir(os.path.join(folder, 'res')):
            copy_library_res(os.path.join(folder, 'res'), os.path.join(res_out, name))
            res_dirs.append(os.path.join(res_out, name))
    with open(manifest, encoding='utf-8') as f:
        app_package = re.search(r'package="([^"]+)"', f.read()).group(1)
    packages |= source_r_packages()
    packages.discard(app_package)
    r_out = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    apk = os.path.join(target, 'resources.ap_')
    assets = os.path.join(main, 'assets')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework,
           '-J', r_out, '-F', apk, '--extra-packages', ':'.join(sorted(packages))]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    for dirpath, _, names in os.walk(r_out):
        if 'R.java' in names:
            add_lstar(os.path.join(dirpath, 'R.java'))
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
                f'android_merged_assets={assets}\nandroid_custom_package={app_package}\n')


main_run()
