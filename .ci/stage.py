#!/usr/bin/env python3
"""Staged build: finds the largest set of source files (src/main/java, stubs) that compiles together and writes it
into pom.xml's include list. Run from the project root after `mvn -q generate-sources` (R and the support library's
classes are then in target/). Files named in .ci/left-out are never taken in."""
import glob, os, re, subprocess, sys

subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip() + ':target/classes'
left = set(l.strip() for l in open('.ci/left-out') if l.strip() and not l.startswith('#'))
files = sorted(f for f in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True)
               if f not in left)
gen = glob.glob('target/gen/**/*.java', recursive=True)
while True:
    open('target/stage-files.txt', 'w').write('\n'.join(files + gen))
    r = subprocess.run(['javac', '-nowarn', '-source', '8', '-target', '8', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                        '-proc:none', '-cp', cp, '-d', 'target/stage-out', '@target/stage-files.txt'], capture_output=True, text=True)
    bad = set(os.path.relpath(m, '.') for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if r.returncode == 0:
        break
    if not bad:
        sys.exit(r.stderr[-3000:])
    files = [f for f in files if f not in bad]
    print('left out %d files that do not compile yet, %d remain' % (len(bad), len(files)))
inc = sorted(f.split('/', 3)[3] if f.startswith('src/main/java/') else f.split('/', 1)[1] for f in files) + ['**/R.java']
block = '<!-- staged build: the files that compile so far -->\n' + ''.join('          <include>%s</include>\n' % i for i in inc)
pom = open('pom.xml').read()
pom = re.sub(r'<!-- staged build: the files that compile so far -->.*?(?=\s*</includes>)', block.rstrip('\n'), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('staged %d files' % len(files))
