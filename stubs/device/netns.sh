#!/bin/bash
# Network namespace for the relay controller stand-in: host $NET.1/24 <-> namespace $RELAY_NS (relaydev) $NET.2/24.
# NET defaults to 198.51.100 (TEST-NET-2, reserved for documentation); this machine's own eth0 uses
# 192.0.2.0/24, so that range is not free here. Usage: netns.sh up | down | run CONTROLLER-ARGS...
NS=${RELAY_NS:-relaydev}; H=$NS-h; D=$NS-d; NET=${RELAY_NET:-198.51.100}
case "$1" in
up)
  if ip -4 addr | grep -v " $H\$" | grep -q "inet $NET\." || ip -4 route | grep -v " dev $H " | grep -q "$NET\."; then
    echo "netns.sh: $NET.0/24 is already in use on this machine; set RELAY_NET" >&2; exit 1
  fi
  ip netns exec $NS true 2>/dev/null || { ip netns del $NS 2>/dev/null; ip netns add $NS; }
  if ! ip link show $H >/dev/null 2>&1; then
    ip link add $H type veth peer name $D
    ip link set $D netns $NS
  fi
  ip addr replace $NET.1/24 dev $H
  ip netns exec $NS ip addr replace $NET.2/24 dev $D
  ip link set $H up
  ip netns exec $NS ip link set lo up
  ip netns exec $NS ip link set $D up ;;
down)
  ip link del $H 2>/dev/null
  ip netns list | grep -qw "^$NS" && ip netns del $NS
  true ;;
run)
  shift
  exec ip netns exec $NS python3 "$(dirname "$(readlink -f "$0")")/controller.py" --bind $NET.2 "$@" ;;
*) echo "usage: $0 up|down|run ARGS..." >&2; exit 2 ;;
esac
