<?xml version="1.0" encoding="UTF-8"?>
<!-- The legacy proxy's (default.do) WML deck from an MSC page: title, items and links, a message (msg), and the
     inputs posted (postfield) to the href of its submit input (default.do?action=...). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="utf-8" indent="no"/>
	<xsl:template match="/msc">
		<wml>
			<card id="main" title="{@title}">
				<p>
					<xsl:if test="msg"><xsl:value-of select="msg"/><br/></xsl:if>
					<xsl:apply-templates select="body|p|a|br"/>
					<xsl:if test=".//input or .//select">
						<anchor>OK<go method="post" href="{.//input[@type = 'submit']/@href}">
							<xsl:for-each select=".//input[@type = 'hidden']"><postfield name="{@name}" value="{@value}"/></xsl:for-each>
							<xsl:for-each select=".//input[not(@type = 'hidden' or @type = 'submit')]|.//select"><postfield name="{@name}" value="$({@name})"/></xsl:for-each>
						</go></anchor><br/>
					</xsl:if>
					<xsl:if test="@isneedback = 'true'"><a href="default.do">Home</a></xsl:if>
				</p>
			</card>
		</wml>
	</xsl:template>
	<xsl:template match="body"><xsl:apply-templates/></xsl:template>
	<xsl:template match="text|p"><xsl:apply-templates/><br/></xsl:template>
	<xsl:template match="br"><br/></xsl:template>
	<xsl:template match="img"><img src="{@src}" alt="{@alt}"/></xsl:template>
	<xsl:template match="a"><a href="{@href}"><xsl:value-of select="."/></a><br/></xsl:template>
	<xsl:template match="item"><a href="{@href}"><xsl:value-of select="@caption"/></a><br/></xsl:template>
	<xsl:template match="input[@type = 'hidden' or @type = 'submit']"/>
	<xsl:template match="input"><xsl:value-of select="@caption"/><xsl:text> </xsl:text><input name="{@name}" value="{@value}"/><br/></xsl:template>
	<xsl:template match="select">
		<xsl:value-of select="@caption"/><xsl:text> </xsl:text>
		<select name="{@name}"><xsl:for-each select="option"><option value="{@value}"><xsl:value-of select="."/></option></xsl:for-each></select><br/>
	</xsl:template>
</xsl:stylesheet>
