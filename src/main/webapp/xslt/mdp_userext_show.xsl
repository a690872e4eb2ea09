<?xml version="1.0" encoding="UTF-8"?>
<!-- getextuser@mdp: one OA account of the user, with links to edit it (loadextusercreate) and delete it (delextusers) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:template match="/exts">
		<msc type="form" title="OA">
			<body>
				<label caption="sysid" value="{oaSysid}"/>
				<label caption="user" value="{oaUser}"/>
				<label caption="mobile" value="{mobile}"/>
				<a href="?action=loadextusercreate@mdp&amp;extId={id}">edit</a>
				<a href="?action=delextusers@mdp&amp;ids={id}">delete</a>
			</body>
		</msc>
	</xsl:template>
</xsl:stylesheet>
