<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<p><a href="LoginServlet">Log in</a></p>
</body></html>
