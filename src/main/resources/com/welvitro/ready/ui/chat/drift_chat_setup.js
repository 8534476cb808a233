// Setup of the online chat page: once the page has loaded, the user is identified and the
// program is told that the chat is online and ready.
window.addEventListener('load', function () {
    %s;
    CHAT_CONTROLLER.setOnlineMode(true);
    CHAT_CONTROLLER.setChatIsReady();
});
