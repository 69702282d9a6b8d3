ListInfo: 3,1,20,wrap,items,desc:300,qty
^XA
^FO50,40^A0N,30,30^FD[shipper]^FS
Condition: hazardous
^FO50,80^A0N,30,30^FDHAZARDOUS^FS
^FO50,120[barcodewidth]^BCN,100[barcode]^FS
^FO50,260^A0N,20,20^FD[items-desc:1]^FS^FO400,260^A0N,20,20^FD[items-qty:1]^FS
^FO50,290^A0N,20,20^FD[items-desc:2]^FS^FO400,290^A0N,20,20^FD[items-qty:2]^FS
^FO50,320^A0N,20,20^FD[items-desc:3]^FS^FO400,320^A0N,20,20^FD[items-qty:3]^FS
^FO50,380^A0N,20,20^FDPage [page-number]/[total-pages]^FS
^XZ
