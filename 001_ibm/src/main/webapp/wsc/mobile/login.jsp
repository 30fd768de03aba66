<html><head><title>Web Store mobile</title></head>
<body><h1>Web Store mobile</h1></body></html>
