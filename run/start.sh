#!/bin/sh
# Starts the program on Linux from a work folder. The program joins its paths with "\", so the files
# of this example run folder are laid beside the work folder as "<work>\<name>" (existing ones kept).
# Usage: run/start.sh WORK [MAIN-CLASS ARGS...]   (default MainCrawler; JAVA_OPTS go to java)
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
work=$(realpath -m "$1")
shift
[ $# -gt 0 ] || set -- mata.main.crawl.MainCrawler
mkdir -p "$work"
cp "$top/target/mata-crawler.jar" "$work/"
for file in configrun.cfg forumconfig.xml model.dat; do
	[ -e "$work\\$file" ] || cp "$top/run/$file" "$work\\$file"
done
PATH="$top/stubs/bin:$PATH" exec java $JAVA_OPTS -cp "$work/mata-crawler.jar:$top/target/lib/*" "$@"
