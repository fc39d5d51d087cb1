<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<form method="post" action="LoginServlet">
CA password: <input type="password" name="password"> <input type="submit" value="Log in">
</form>
</body></html>
