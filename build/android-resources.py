#!/usr/bin/env python3
"""Android build step (run by Maven in generate-sources, after the AARs are copied to target/aar):
unpacks them, puts each AAR's classes on the class path (target/classes), makes the AARs' resources readable by
Debian's aapt (API 29), links them with src/main/res, and writes R, the resource APK and the
test_config.properties through which Robolectric finds them."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aar-unpacked')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APK = os.path.join(TARGET, 'resources.ap_')
APP_PACKAGE = 'com.vallera.branovan.android.client.whitelabel.lib'
# the profile 'all' also links the resources of the files still pending
PENDING_RES = [d for d in sys.argv[2:] if os.path.isdir(d)]


def unpack():
    shutil.rmtree(AARS, ignore_errors=True)
    for aar in glob.glob(os.path.join(TARGET, 'aar', '*.aar')):
        with zipfile.ZipFile(aar) as z:
            z.extractall(os.path.join(AARS, os.path.basename(aar)[:-4]))


def unpack_classes(libs):
    out = os.path.join(TARGET, 'classes')
    for lib in libs:
        for jar in glob.glob(os.path.join(AARS, lib, 'classes.jar')) + glob.glob(os.path.join(AARS, lib, 'libs/*.jar')):
            with zipfile.ZipFile(jar) as z:
                z.extractall(out, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r'android:attr/(\w+):', dump))


def filter_text(text, known, macros, layout):
    """The text changes that let API 29's aapt read newer library resources."""
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    if layout:
        text = text.replace('"@id/', '"@+id/')

    def unknown(name):
        return name not in known
    text = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'<attr name="android:(\w+)"\s*/>\s*', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>\s*',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    return text


def filter_resources(libs):
    known = framework_attrs()
    macros, fractions = {}, set()
    for f in glob.glob(os.path.join(AARS, '*/res/values*/*.xml')):
        text = open(f, encoding='utf-8').read()
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
        fractions.update(re.findall(r'<dimen name="([^"]+)">[-\d.]+%</dimen>', text))
    dirs = []
    for lib in libs:
        src = os.path.join(AARS, lib, 'res')
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        dst = os.path.join(TARGET, 'aar-res', lib)
        shutil.rmtree(dst, ignore_errors=True)
        for folder in os.listdir(src):
            version = re.search(r'-v(\d+)$', folder)
            if version and int(version.group(1)) > 30:
                continue
            os.makedirs(os.path.join(dst, folder))
            for name in os.listdir(os.path.join(src, folder)):
                path = os.path.join(src, folder, name)
                if not name.endswith('.xml'):
                    shutil.copy(path, os.path.join(dst, folder, name))
                    continue
                text = filter_text(open(path, encoding='utf-8').read(), known, macros, folder.startswith('layout'))
                for fraction in fractions:
                    text = text.replace('@dimen/' + fraction + '"', '@fraction/' + fraction + '"')
                    text = text.replace('@dimen/' + fraction + '<', '@fraction/' + fraction + '<')
                with open(os.path.join(dst, folder, name), 'w', encoding='utf-8') as out:
                    out.write(text)
        dirs.append(dst)
    return dirs


def packages(libs):
    """The packages of the libraries whose classes use an R of their own."""
    found = []
    for lib in libs:
        rtxt = os.path.join(AARS, lib, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(AARS, lib, 'AndroidManifest.xml'), encoding='utf-8').read()
            found.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return sorted(set(found))


def link(res_dirs, extra):
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', gen, '-F', APK, '--extra-packages', ':'.join(extra)]
    for res in [os.path.join(BASE, 'src/main/res')] + PENDING_RES + res_dirs:
        cmd += ['-S', res]
    assets = os.path.join(BASE, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    # the libraries' R classes go to a root that only javac reads: Kotlin needs the app's alone
    libs_gen = os.path.join(TARGET, 'generated-sources', 'r-libs')
    shutil.rmtree(libs_gen, ignore_errors=True)
    for r in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        if os.path.dirname(r) != os.path.join(gen, *APP_PACKAGE.split('.')):
            dst = os.path.join(libs_gen, os.path.relpath(r, gen))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.move(r, dst)
            alias_dropped_framework_attrs(dst)


def alias_dropped_framework_attrs(r_java):
    """A styleable index of a framework attribute filtered out above (android:lStar) stays as a
    field, pointing at the library's own attribute of that name, which sets the same value."""
    text = open(r_java, encoding='utf-8').read()
    have = set(re.findall(r'public static final int (\w+)=', text.replace(' = ', '=')))
    added = []
    for name in ('ColorStateListItem_android_lStar',):
        own = name.replace('_android_', '_')
        index = re.search(r'public static final int %s\s*=\s*(\d+);' % own, text)
        if name not in have and index:
            added.append('        public static final int %s = %s;\n' % (name, index.group(1)))
    if added:
        text = re.sub(r'(public static final class styleable \{\n)', lambda m: m.group(1) + ''.join(added), text, count=1)
        with open(r_java, 'w', encoding='utf-8') as out:
            out.write(text)


def test_config():
    folder = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as out:
        out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                  % (APK, MANIFEST, os.path.join(BASE, 'src/main/assets')))


def main():
    unpack()
    libs = sorted(os.listdir(AARS))
    unpack_classes(libs)
    link(filter_resources(libs), packages(libs))
    test_config()


if __name__ == '__main__':
    main()
