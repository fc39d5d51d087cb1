<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<h2>${errortitle}</h2>
<ul>
<% for (String error : (String[]) request.getAttribute("errorlist")) { %>
<li><%= error %></li>
<% } %>
</ul>
<p><a href="main.jsp">Back</a></p>
</body></html>
