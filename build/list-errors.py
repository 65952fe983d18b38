#!/usr/bin/env python3
"""Lists every error left in src/main/java with src/pending/java (mvn -Pall compile, in target-all/ or the
folder given as the first argument): Kotlin's, then javac's. While Kotlin fails, javac's pass runs before
Kotlin's classes exist, so its errors that name only classes defined in Kotlin files are set aside; once Kotlin
compiles, javac's pass after it is read. Errors in the files that README.md lists as left out of the build are
set aside too (they are not compiled at all). Writes errors.txt and the whole build.log there, and prints a count a file.
"""
import collections
import fnmatch
import glob
import os
import re
import shutil
import subprocess
import sys

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(BASE)
OUT = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(BASE, 'target-all')
left_out = re.findall(r'`(src/pending/java/[^`]+)`', open('README.md', encoding='utf-8').read())
# the files left out are not compiled: the profile reads a copy of src/pending/java without them
COPY = os.path.join(OUT, 'pending-src')
shutil.rmtree(COPY, ignore_errors=True)
for path in glob.glob('src/pending/java/**/*.*', recursive=True):
    if not any(fnmatch.fnmatch(path, pattern) for pattern in left_out):
        os.makedirs(os.path.dirname(os.path.join(COPY, path[len('src/pending/java/'):])), exist_ok=True)
        shutil.copy(path, os.path.join(COPY, path[len('src/pending/java/'):]))
env = dict(os.environ, MAVEN_OPTS=os.environ.get('MAVEN_OPTS', '-Xmx3g'))
log = subprocess.run(['mvn', '-B', '-Pall', '-Dall.dir=' + OUT, '-Dpending.root=' + COPY, 'compile'],
                     capture_output=True, text=True, env=env).stdout.replace(COPY + '/', BASE + '/src/pending/java/')
kotlin_names = set()
for kt in glob.glob('src/*/java/**/*.kt', recursive=True):
    kotlin_names.update(re.findall(r'\b(?:class|object|interface)\s+([A-Z]\w*)', open(kt, encoding='utf-8').read()))
    kotlin_names.add(os.path.basename(kt)[:-3] + 'Kt')
errors, seen = [], set()
lines = log.splitlines()
# once Kotlin compiles, javac's own pass after it (default-compile) has the errors that count
after_kotlin = [i for i, line in enumerate(lines) if '(default-compile)' in line]
if after_kotlin:
    lines = lines[after_kotlin[0]:]
for i, line in enumerate(lines):
    m = re.match(r'\[ERROR\] (?:file://)?(/\S+\.(?:java|kt))[:\[](.*)', line)
    if not m:
        continue
    detail = line
    if m.group(1).endswith('.java') and i + 1 < len(lines) and 'symbol:' in lines[i + 1]:
        symbol = lines[i + 1].split()[-1]
        detail += ' ' + lines[i + 1].strip()
        if symbol in kotlin_names:
            continue
    if any(fnmatch.fnmatch(os.path.relpath(m.group(1), BASE), pattern) for pattern in left_out):
        continue
    if detail not in seen:
        seen.add(detail)
        errors.append(detail.replace(BASE + '/', ''))
os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, 'build.log'), 'w') as out:
    out.write(log)
with open(os.path.join(OUT, 'errors.txt'), 'w') as out:
    out.write('\n'.join(errors) + '\n')
if not errors and 'BUILD FAILURE' in log:
    print('\n'.join(lines[-40:]))
per_file = collections.Counter(re.search(r'((?:src|stubs)/\S+?\.(?:java|kt))', e).group(1) for e in errors)
for path, count in per_file.most_common():
    print('%5d %s' % (count, path))
print('%d errors in %d files; all in %s/errors.txt' % (len(errors), len(per_file), OUT))
