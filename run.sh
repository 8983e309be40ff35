#!/usr/bin/env bash
# Builds MediaPlayer and opens it in MicroEmulator's phone window, with the memory card E: as
# the folder ~/.microemulator/filesystem/E: and BlueCove's in-process Bluetooth emulator.
set -e
cd "$(dirname "$0")"
mkdir -p "$HOME/.microemulator/filesystem/E:"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true \
    -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --appclassloader system MediaPlayer
