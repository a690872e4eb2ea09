<%@ page contentType="text/html; charset=UTF-8" %>
<%-- After a package is taken (UpgradeImportUploadController): runs the upgrade script through DWR Upgrade.checkUpgradeFile,
     which answers "1" or the reason it failed. --%>
<html>
<head>
<title>Upgrade</title>
<script type="text/javascript" src="<%= request.getContextPath() %>/dwr/engine.js"></script>
<script type="text/javascript" src="<%= request.getContextPath() %>/dwr/interface/Upgrade.js"></script>
</head>
<body onload="Upgrade.checkUpgradeFile(function(result) { document.getElementById('result').innerHTML = result == '1' ? 'The server is upgraded.' : result; });">
<h1>Upgrade the server</h1>
<p id="result">The package is checked; the upgrade runs...</p>
<p><a href="<%= request.getContextPath() %>/getUpgradeLogs.do">Upgrade logs</a></p>
</body>
</html>
