#!/usr/bin/env bash
# Starts the printers' stand-in: Debian's CUPS with the cups-pdf virtual printer, which writes
# each print job as a PDF file into /tmp/cpdt-printed, on the queue cpdt-pdf. Run as root.
set -e
OUT=/tmp/cpdt-printed
QUEUE=cpdt-pdf

missing=""
for pkg in cups cups-bsd printer-driver-cups-pdf; do
    dpkg -s "$pkg" >/dev/null 2>&1 || missing="$missing $pkg"
done
if [ -n "$missing" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi

mkdir -p "$OUT"
chmod 1777 "$OUT"
# cups-pdf reads its settings at each job: write into OUT, and name each file after its job id
sed -i -e "s|^#\?Out .*|Out $OUT|" -e "s|^#\?Label .*|Label 2|" /etc/cups/cups-pdf.conf

pgrep -x cupsd >/dev/null || cupsd
for _ in $(seq 30); do
    lpstat -r 2>/dev/null | grep -q "is running" && break
    sleep 1
done
lpadmin -p "$QUEUE" -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
echo "print server: queue $QUEUE writes PDFs into $OUT"
