<?xml version="1.0" encoding="UTF-8"?>
<!-- The legacy proxy's (default.do) XHTML Mobile page from an MSC page: title, items and links, a message (msg),
     and a form of the inputs posting to the href of its submit input (default.do?action=...). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="utf-8" indent="no"/>
	<xsl:template match="/msc">
		<html>
			<head><title><xsl:value-of select="@title"/></title></head>
			<body>
				<h1><xsl:value-of select="@title"/></h1>
				<xsl:if test="msg"><p class="msg"><xsl:value-of select="msg"/></p></xsl:if>
				<xsl:choose>
					<xsl:when test=".//input or .//select">
						<form method="post" action="{.//input[@type = 'submit']/@href}">
							<xsl:apply-templates select="body"/>
							
						</form>
					</xsl:when>
					<xsl:otherwise><xsl:apply-templates select="body|p|a|br"/></xsl:otherwise>
				</xsl:choose>
				<xsl:if test="@isneedback = 'true'"><p><a href="default.do">Home</a></p></xsl:if>
			</body>
		</html>
	</xsl:template>
	<xsl:template match="body"><div><xsl:apply-templates/></div></xsl:template>
	<xsl:template match="text|p"><p><xsl:apply-templates/></p></xsl:template>
	<xsl:template match="br"><br/></xsl:template>
	<xsl:template match="img"><img src="{@src}" alt="{@alt}"/></xsl:template>
	<xsl:template match="a"><a href="{@href}"><xsl:value-of select="."/></a><br/></xsl:template>
	<xsl:template match="item"><a href="{@href}"><xsl:value-of select="@caption"/></a><br/></xsl:template>
	<xsl:template match="input[@type = 'hidden']"><input type="hidden" name="{@name}" value="{@value}"/></xsl:template>
	<xsl:template match="input[@type = 'submit']"><p><input type="submit" value="{@caption}"/></p></xsl:template>
	<xsl:template match="input">
		<p><xsl:value-of select="@caption"/><xsl:text> </xsl:text>
			<input type="{@type}" name="{@name}" value="{@value}"/></p>
	</xsl:template>
	<xsl:template match="select">
		<p><xsl:value-of select="@caption"/><xsl:text> </xsl:text>
			<select name="{@name}"><xsl:for-each select="option"><option value="{@value}"><xsl:value-of select="."/></option></xsl:for-each></select></p>
	</xsl:template>
</xsl:stylesheet>
