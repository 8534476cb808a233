<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" omit-xml-declaration="yes" indent="yes"/>
    <xsl:template match="/stat">
        <html>
            <head>
                <style type="text/css"><xsl:value-of select="styles"/></style>
            </head>
            <body>
                <h1><xsl:value-of select="title"/></h1>
                <p><xsl:value-of select="module"/></p>
                <p><xsl:value-of select="date"/></p>
                <p><xsl:value-of select="project"/></p>
                <p><xsl:value-of select="scan"/></p>
                <p><xsl:value-of select="request"/></p>
                <p><xsl:value-of select="status"/></p>
                <xsl:if test="chart/@src != ''">
                    <img src="{chart/@src}" style="{chart/@style}"/>
                </xsl:if>
                <table>
                    <xsl:for-each select="table/TestRun[1]">
                        <tr><xsl:for-each select="*"><th><xsl:value-of select="name()"/></th></xsl:for-each></tr>
                    </xsl:for-each>
                    <xsl:for-each select="table/TestRun">
                        <tr><xsl:for-each select="*"><td style="{@style}"><xsl:value-of select="."/></td></xsl:for-each></tr>
                    </xsl:for-each>
                </table>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
