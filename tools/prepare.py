#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks the Android libraries (AARs copied to target/aar): each classes.jar (and libs/*.jar) into
   target/classes, each res/ into target/aar-res, rewritten to the syntax Debian's aapt (v1) reads.
2. Links src/main/res with them against the framework's resources: R classes for every package into
   target/generated-sources/r, and target/resources.ap_ for Robolectric.
3. Copies src/main/java to target/src-main, leaving out the files that match the patterns given as
   arguments (the pom's list of files kept out of the compile).
"""
import fnmatch, glob, hashlib, os, re, shutil, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
OWN_PACKAGES = ['cz.obrirel.auth', 'cz.obrirel.feedback', 'cz.obrirel.gallery']


def stamp(paths):
    h = hashlib.sha1()
    for base in paths:
        # os.walk yields nothing for a file (the manifest): a file stands for itself.
        walk = os.walk(base) if os.path.isdir(base) else [(os.path.dirname(base), [], [os.path.basename(base)])]
        for root, _, names in walk:
            for n in sorted(names):
                p = os.path.join(root, n)
                h.update(p.encode())
                h.update(str(os.path.getmtime(p)).encode())
    return h.hexdigest()


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'(<attr)\s+format="[^"]*"([^>]*name="android:[^"]+")', r'\1\2', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def unpack_aars():
    out = os.path.join(T, 'aar-res')
    packages = []
    if os.path.exists(os.path.join(out, '.done')):
        return [l for l in open(os.path.join(out, '.done')).read().split()]
    shutil.rmtree(out, ignore_errors=True)
    for aar in sorted(glob.glob(os.path.join(T, 'aar', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    tmp = os.path.join(T, 'aar-jar', name + '-' + os.path.basename(entry))
                    os.makedirs(os.path.dirname(tmp), exist_ok=True)
                    with open(tmp, 'wb') as f:
                        f.write(z.read(entry))
                    with zipfile.ZipFile(tmp) as j:
                        j.extractall(os.path.join(T, 'classes'))
            has_r = 'R.txt' in z.namelist() and z.read('R.txt').strip()
            res = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
            if not res:
                continue
            manifest = z.read('AndroidManifest.xml').decode()
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            if has_r and pkg not in packages:
                packages.append(pkg)
            for e in res:
                folder = e.split('/')[1]
                if any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) >= 30 for q in folder.split('-')):
                    continue
                data = z.read(e)
                if e.endswith('.xml'):
                    text = data.decode('utf-8')
                    if folder.startswith('values'):
                        text = fix_values(text)
                    elif folder.startswith('layout'):
                        text = text.replace('"@id/', '"@+id/')
                    data = text.encode('utf-8')
                dest = os.path.join(out, name, e)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, 'wb') as f:
                    f.write(data)
    with open(os.path.join(out, '.done'), 'w') as f:
        f.write('\n'.join(packages))
    return packages


def link(packages):
    gen = os.path.join(T, 'generated-sources', 'r')
    key = stamp(['src/main/res', 'src/main/AndroidManifest.xml', os.path.join(T, 'aar-res')])
    keyfile = os.path.join(T, 'r.stamp')
    if os.path.exists(keyfile) and open(keyfile).read() == key and os.path.isdir(gen):
        return
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-S', 'src/main/res']
    for d in sorted(glob.glob(os.path.join(T, 'aar-res', '*', 'res'))):
        cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(T, 'resources.ap_'),
            '--extra-packages', ':'.join(packages + OWN_PACKAGES)]
    if os.system(' '.join(cmd)) != 0:
        sys.exit('aapt failed')
    core = os.path.join(gen, 'androidx', 'core', 'R.java')
    text = open(core).read()
    text = re.sub(r'(public static final int ColorStateListItem_lStar = (\d+);)',
                  r'\1 public static final int ColorStateListItem_android_lStar = \2;', text, 1)
    open(core, 'w').write(text)
    open(keyfile, 'w').write(key)


def copy_sources(excludes):
    src, dest = os.path.join('src', 'main', 'java'), os.path.join(T, 'src-main')
    shutil.rmtree(dest, ignore_errors=True)
    for root, _, names in os.walk(src):
        for n in names:
            rel = os.path.relpath(os.path.join(root, n), src).replace(os.sep, '/')
            if any(fnmatch.fnmatch(rel, p) for p in excludes):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dest, rel))


if __name__ == '__main__':
    link(unpack_aars())
    copy_sources([a for a in sys.argv[1:] if a.strip()])
