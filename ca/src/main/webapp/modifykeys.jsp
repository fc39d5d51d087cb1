<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<h2>Included certificates</h2>
<form method="post" action="ModifyKeys">
<ul>
<% for (Object alias : (java.util.List<?>) request.getAttribute("certs")) { %>
<li><input type="checkbox" name="deletecert" value="<%= alias %>"> <%= alias %></li>
<% } %>
</ul>
<input type="submit" value="Delete checked">
</form>
<h2>Add a certificate</h2>
<form method="post" action="ModifyKeys">
Alias: <input name="alias"><br>
<textarea name="certtext" rows="20" cols="70"></textarea><br>
<input type="submit" value="Add">
</form>
<p><a href="main.jsp">Back</a></p>
</body></html>
