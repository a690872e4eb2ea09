<?xml version="1.0" encoding="UTF-8"?>
<!-- getextusers@mdp: the user's OA accounts (exts/ext) as an MSC list; each opens getextuser, "new" loadextusercreate -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:template match="/exts">
		<msc type="form" title="OA">
			<body>
				<xsl:for-each select="ext">
					<a href="?action=getextuser@mdp&amp;extId={@id}"><xsl:value-of select="@sysid"/>: <xsl:value-of select="@username"/></a>
					<br/>
				</xsl:for-each>
				<a href="?action=loadextusercreate@mdp">+</a>
			</body>
		</msc>
	</xsl:template>
</xsl:stylesheet>
