<%@ taglib uri="/WEB-INF/tlds/isccs.tld" prefix="isccs" %>
<html><head><title>Call Center</title></head>
<body>
<h1>Call Center</h1>
<isccs:includeFile filePath="/isccs/dev/devtools.html" inclusionReq="Y"/>
</body></html>
