<html><head><title>Web Store</title></head>
<body><h1>Web Store</h1></body></html>
