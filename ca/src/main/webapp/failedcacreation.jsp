<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>${pagetitle}</title></head><body><h1>${pagetitle}</h1>
<h2>Creation failed</h2>
<p>Every field must be filled in; uploaded CA keys must also match their password.</p>
<p><a href=".${requestScope['javax.servlet.forward.servlet_path']}">Try again</a></p>
</body></html>
