#!/usr/bin/env bash
# Starts the stand-in for the company's SQL server: a MariaDB on this machine (127.0.0.1:3306),
# installed from Debian's packages if missing, with database nhatthanh, user nhatthanh (password
# nhatthanh) and the schema src/main/sql/server_schema.sql. Run as root; safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  nohup mariadbd --user=mysql --bind-address=127.0.0.1 >/tmp/mariadbd.log 2>&1 &
  for _ in $(seq 60); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS nhatthanh;
CREATE USER IF NOT EXISTS 'nhatthanh'@'localhost' IDENTIFIED BY 'nhatthanh';
CREATE USER IF NOT EXISTS 'nhatthanh'@'127.0.0.1' IDENTIFIED BY 'nhatthanh';
GRANT ALL ON nhatthanh.* TO 'nhatthanh'@'localhost';
GRANT ALL ON nhatthanh.* TO 'nhatthanh'@'127.0.0.1';
SQL
mariadb nhatthanh < src/main/sql/server_schema.sql
echo "MariaDB is up on 127.0.0.1:3306, database nhatthanh"
