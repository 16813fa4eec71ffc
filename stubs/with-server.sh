#!/usr/bin/env bash
# Starts the wallpaper server stand-in (wallpaper_server.py), runs the given command, stops the server.
cd "$(dirname "$0")/.."
port=${WALLPAPER_SERVER_PORT:-8787}
python3 stubs/wallpaper_server.py "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  python3 -c "import socket; socket.create_connection(('localhost', $port), 1)" 2>/dev/null && break
  sleep 0.2
done
"$@"
