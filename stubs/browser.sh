#!/bin/sh
# Stand-in for the default web browser: appends each URL that it is asked to open to the file $BROWSER_LOG.
# stubs/lan.sh makes it the handler of http and https links.
for url in "$@"; do
    echo "$url" >> "$BROWSER_LOG"
done
