#!/bin/bash
# Stand-in for the phone's SD card: run as root. Makes a disk image on a loop device with a GPT
# table and two partitions (ext4 "data", fat32 "media") and prints the device path.
# Usage: stubs/disk.sh [image [size_mb]]     Detach with: losetup -d /dev/loopN
set -e
IMG=${1:-/tmp/apartedgpt-disk.img}
SIZE=${2:-256}
rm -f "$IMG"
truncate -s ${SIZE}M "$IMG"
DEV=$(losetup -f --show -P "$IMG")
parted -s "$DEV" mklabel gpt mkpart data ext4 1MiB 100MiB mkpart media fat32 100MiB 160MiB
partprobe "$DEV" 2>/dev/null || true
for i in $(seq 50); do [ -b "${DEV}p2" ] && break; sleep 0.1; done
mkfs.ext4 -q -F "${DEV}p1" >/dev/null
mkfs.fat -F 32 "${DEV}p2" >/dev/null
echo "$DEV"
