#!/bin/sh
# Stand-in for the VPN's tunnel device: makes a running interface named tun0 (one end of a veth
# pair), which Utility's timer looks for while connected. Run as root.
ip link show tun0 >/dev/null 2>&1 || ip link add tun0 type veth peer name tun0peer || exit 1
ip link set tun0peer up && ip link set tun0 up || exit 1
# Java lists no interface without an address: wait for tun0's link-local one.
for i in $(seq 50); do
    ip -6 addr show dev tun0 | grep -q fe80 && exit 0
    sleep 0.2
done
echo "tun0 got no link-local address" >&2
exit 1
