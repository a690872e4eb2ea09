<?xml version="1.0" encoding="UTF-8"?>
<!-- loadextusercreate@mdp: the form that creates (isCreate="true") or edits an OA account; it posts updateextuser -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:template match="/exts">
		<msc type="form" title="OA" action="?action=updateextuser@mdp">
			<body>
				<xsl:if test="@isCreate='false'"><input type="hidden" name="extId" value="{id}"/></xsl:if>
				<input type="text" name="oaSysid" caption="sysid" value="{oaSysid}"/>
				<input type="text" name="oaUser" caption="user" value="{oaUser}"/>
				<input type="password" name="oaPass" caption="password" value="{pass}"/>
				<input type="text" name="mobile" caption="mobile" value="{mobile}"/>
				<input type="submit" value="OK"/>
			</body>
		</msc>
	</xsl:template>
</xsl:stylesheet>
