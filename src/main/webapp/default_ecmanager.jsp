<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The enterprise administrator's login (Constants.adminLoginUrl): enterprise code, user name and password go to
     AdminUserLogin.login through DWR with type 1; the enterprise administrator's jobs (WAP app upload, MDP files)
     send a session that is not logged in back here. --%>
<html>
<head>
<title>Enterprise administrator</title>
<script src="<%= request.getContextPath() %>/dwr/engine.js"></script>
<script src="<%= request.getContextPath() %>/dwr/interface/AdminUserLogin.js"></script>
</head>
<body>
<h1>Enterprise administrator login</h1>
<form onsubmit="login(this); return false;">
	<p>Enterprise code <input name="code"/></p>
	<p>User name <input name="username"/></p>
	<p>Password <input name="password" type="password"/></p>
	<input type="submit" value="Log in"/>
</form>
<p id="msg"></p>
<script>
function show(text) { document.getElementById("msg").textContent = text; }
function login(f) {
	AdminUserLogin.login(f.code.value, f.username.value, f.password.value, "", 1, 0, 1, {
		callback: function (r) { show(r[0] ? "Logged in as the administrator of " + f.code.value : r[1]); },
		errorHandler: show
	});
}
</script>
</body>
</html>
