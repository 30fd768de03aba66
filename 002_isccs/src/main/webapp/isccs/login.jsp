<html><head><title>Call Center</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/signin">
User <input name="UserId"/> Enterprise <input name="EnterpriseCode"/> <input type="submit" value="Sign in"/>
</form>
</body></html>
