package dk.velrotor.newest_issue

object NewestIssueLayouts {
    val newestIssue = R.layout.module_newest_issue
    val frontPage = R.layout.item_front_page
}

object NewestIssueStrings {
    val notice = R.string.newest_issue_update_notice
}

object NewestIssueDrawables {
    val placeholder = R.drawable.front_page_placeholder
}
