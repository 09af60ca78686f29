#!/bin/bash
# Stand-in for the phone: run as root. Installs the Debian packages that the tool wrappers in
# stubs/assets hand on to, links /system/bin/sh to /bin/sh for the app's scripts and makes
# /sdcard, where the app writes its backups. stubs/disk.sh then makes the disk.
set -e
if [ -z "$SKIP_APT" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq parted gdisk busybox e2fsprogs dosfstools \
        exfatprogs f2fs-tools ntfs-3g fdisk util-linux procps >/dev/null
fi
mkdir -p /system/bin /sdcard
[ -e /system/bin/sh ] || ln -s /bin/sh /system/bin/sh
