<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The form of the self-upgrade (UpgradeImportUploadController's formView): the package update.zip is posted to
     /upgradeImport.do; a refusal comes back here with its reason in the request attribute "error". --%>
<html>
<head><title>Upgrade</title></head>
<body>
<h1>Upgrade the server</h1>
<% if (request.getAttribute("error") != null) { %>
<p class="error"><%= request.getAttribute("error") %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/upgradeImport.do" enctype="multipart/form-data">
	<input type="file" name="file"/>
	<input type="submit" value="Upload update.zip"/>
</form>
<p><a href="<%= request.getContextPath() %>/getUpgradeLogs.do">Upgrade logs</a></p>
</body>
</html>
